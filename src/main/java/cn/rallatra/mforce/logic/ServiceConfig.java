package cn.rallatra.mforce.logic;

/**
 * The kind of client this build is (sent on registration and account requests); see
 * AppConfig.defaultService.
 */
public interface ServiceConfig {

	/**
	 * The client kind, e.g. "company".
	 */
	public String getClientType();

	/**
	 * The service the account requests are made for; the same kind as getClientType.
	 */
	public String getServiceId();
}
