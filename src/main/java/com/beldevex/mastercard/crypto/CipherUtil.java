/*
 * Turns an RSA key sent by the server as a Base64 modulus and exponent into a PublicKey, then
 * encrypts values with it. Call createPublicKey first; its key can be reused for any number of
 * encrypt calls.
 */
package com.beldevex.mastercard.crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of card data for the wallet server. Failures are thrown unchecked, because the
 * callers declare no checked exceptions.
 */
public class CipherUtil {

    /**
     * Builds an RSA public key from the Base64 big-endian bytes of its modulus and exponent. The
     * bytes are read as unsigned numbers, so a leading byte with the high bit set stays positive.
     */
    public static PublicKey createPublicKey(String modulusBase64, String exponentBase64) {
        try {
            BigInteger modulus = new BigInteger(1, Base64Codec.decode(modulusBase64));
            BigInteger exponent = new BigInteger(1, Base64Codec.decode(exponentBase64));
            // A new KeyFactory is made on each call; nothing is cached between keys.
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Encrypts one short value in a single block with PKCS#1 v1.5 padding. The padding is random,
     * so the same value gives a different ciphertext each time; the output is as long as the
     * modulus.
     */
    public static byte[] encrypt(byte[] data, PublicKey key) {
        try {
            // A new Cipher is made on each call, so concurrent callers never share cipher state.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // doFinal throws for input longer than the modulus length minus 11 bytes, for example
            // more than 245 bytes under a 2048-bit key. That error surfaces here as a
            // RuntimeException.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }
}
