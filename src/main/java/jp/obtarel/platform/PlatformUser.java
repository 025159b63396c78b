/*
 * Wraps an SDK account object and reads its fields directly, so the account must not be null.
 */
package jp.obtarel.platform;

import vn.com.mimenix.clipvn.object.VegaIDAccountObject;

public class PlatformUser
{
	public VegaIDAccountObject User;
	
	public PlatformUser(VegaIDAccountObject user)
	{
		super();
		this.User = user;
	}

	public String getId()
	{
		return User.mId;
	}
	
	public String getAccessToken()
	{
		return User.mAccess_Token;
	}

	/**
	 * Empty counts as missing. The name falls back from full name to name to nick name, so an
	 * empty full name with name "kai" gives "kai". The result can still be null or empty if all
	 * three are.
	 */
	public String getNickname()
	{
		String result = User.mFullName;
		if (result == null || result.isEmpty())
		{
			result = User.mName;
			
			if (result == null || result.isEmpty())
			{
				result = User.mNickName;
			}
		}
		
		return result;
	}
	
	public int getGrade() {
        return 0;
    }
}
