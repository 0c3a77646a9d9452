package cn.rallatra.mforce.logic.transport.data;

/**
 * Recharge details of the service provider (/rest/boss/soldalix_info): the header text, the
 * payee company and bank account, a remark, the service hotline and an image of the form.
 */
public class CompanyInfo2 {
    private String header;
    private String companyName;
    private String bankName;
    private String bankAccount;
    private String description;
    private String service;
    private String imgUrl;

    public final String getHeader() {
        return header;
    }

    public final String getCompanyName() {
        return companyName;
    }

    public final String getBankName() {
        return bankName;
    }

    public final String getBankAccount() {
        return bankAccount;
    }

    public final String getDescription() {
        return description;
    }

    public final String getService() {
        return service;
    }

    public final String getImgUrl() {
        return imgUrl;
    }
}
