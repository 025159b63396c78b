/*
 * Holds shared constants: an encoded public key string, a merchant code value, a server request
 * address, and four lowercase key strings.
 */
package vn.com.mimenix.clipvn.momo;

public class Config {
	public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAip7E4c5ylxCsH+g/GMco4/6/nhc1rqZGhGzk0E3cT11OQUeQ9F1rRGML3mk9FAirzzwjsrndxdJaOZTj8xFsxPmBf8j46oac7PgbOL9i/veDDDjUIFITPa+BRzL6DIUXG0PasiU6CLgpCKPUHZLIi7ZedAruWUideIbRoaBuzpaqDuuMqFeLiIapJj6TaAwllS1EwcZyvAD+jRBDsiOnOMRz/KvJZxZ957TtaUVn+UzBDhrYsIMpt8rcFxIFkZBgpgfWbvVaP3nLyWuUrrJMSdNsslnUlOlmfCz2JtIAq3711hfXxYhkY5FjdJwTK5HJEVrUqtC3CPUJG1STNlo1IwIDAQAB";
	public static final String MERCHANT_CODE_VALUE = "";
	public static final String REQUEST_URL = "http://172.16.43.22:8082/paygamebill";
	
	public static final String PHONE_NUMBER = "phonenumber";
	public static final String IP_ADDRESS = "ipaddress";
	public static final String HASH = "hash";
	
	/**
	 * Unlike the others this key is not final, so any code can reassign it at runtime.
	 */
	public static String PARA_TRANSID = "transid";
}
