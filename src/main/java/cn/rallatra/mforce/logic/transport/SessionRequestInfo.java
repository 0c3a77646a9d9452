package cn.rallatra.mforce.logic.transport;

/**
 * Data of the account requests of UserRequestor (get verify code, check it, reset the password).
 * The implementing holder (logic.ContactInfo2, filled by UserManager.buildRegisterData) keeps the
 * values under contact-field names; the request-side getters below read them under their roles:
 * name = mobile/account, department = verify code, position = new password, phone = repeated
 * password, email = ClientId string, avatarUrl = server tokenId.
 */
public interface SessionRequestInfo {
    String getName();

    String getDepartment();

    String getPosition();

    String getPhone();

    String getEmail();

    String getAvatarUrl();

    default String getMobile() {
        return getName();
    }

    default String getVcode() {
        return getDepartment();
    }

    default String getPassword() {
        return getPosition();
    }

    default String getRepassword() {
        return getPhone();
    }

    default String getClientId() {
        return getEmail();
    }

    default String getTokenId() {
        return getAvatarUrl();
    }
}
