package com.drararix.replication.security;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Key material shared by the password file encrypter and its decrypting counterpart:
 * password-based DES (PBEWithMD5AndDES) with this build's own passphrase, salt and iteration
 * count. Files encrypted by a build with other constants cannot be read with these.
 */
public class DESCommon
{
    private static final String ALGORITHM = "PBEWithMD5AndDES";

    private static final char[] PASSPHRASE = "IqHQf7YAh5dFgOe1bv3odsfM".toCharArray();

    private static final byte[] SALT = {
        (byte) 0x5c, (byte) 0xbc, (byte) 0xda, (byte) 0x2e, (byte) 0xf5, (byte) 0xca, (byte) 0xf6, (byte) 0xb6
    };

    private static final int ITERATION_COUNT = 1000;

    protected SecretKey key;
    protected AlgorithmParameterSpec paramSpec;

    protected DESCommon()
    {
        try
        {
            key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(PASSPHRASE, SALT, ITERATION_COUNT));
            paramSpec = new PBEParameterSpec(SALT, ITERATION_COUNT);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(ALGORITHM + " is not available in this Java runtime", e);
        }
    }
}
