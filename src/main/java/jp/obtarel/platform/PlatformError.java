/*
 * A platform status code and a description, fixed once constructed. The getters return them
 * unchanged, toString formats them as "PlatformError(code): description", and WGFError copies them
 * field by field.
 */
package jp.obtarel.platform;

/**
 * An error from the platform: a code (the SDK's status, or -1 where none is given) and a
 * description.
 */
public class PlatformError
{
    private int code;
    private String description;

    public PlatformError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        return "PlatformError(" + this.code + "): " + this.description;
    }
}
