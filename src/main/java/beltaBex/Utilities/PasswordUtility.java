package beltaBex.Utilities;

import beltaBex.EsslObject;

import java.security.SecureRandom;

public class PasswordUtility extends EsslObject {
	// #region Methods	
	/**
	 * This function generates a new password
	 * @param nPasswordLength : Desired Password Length
	 * @param strCharactersToBeUsed : String indicating Password Characters that may be used
	 * @return String : String indicating Password
	 * @throws Exception
	 */
	public static String GeneratePassword(int nPasswordLength, String strCharactersToBeUsed) throws Exception {
		// A negative length throws, and an empty character set makes nextInt throw
		// IllegalArgumentException.
		char[] arrPassword = new char[nPasswordLength];
		
		char[] arrPossibleCharacters = strCharactersToBeUsed.toCharArray();
		
		SecureRandom oSecureRandom = new SecureRandom();
		
		for (int i = 0; i < nPasswordLength; i++) {
			// SecureRandom.nextInt(bound) picks every character with equal chance.
			arrPassword[i] = arrPossibleCharacters[oSecureRandom.nextInt(arrPossibleCharacters.length)];
		}
		
		return new String(arrPassword);
	}
	// #endregion

}
