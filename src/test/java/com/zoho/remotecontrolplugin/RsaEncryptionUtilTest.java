/*
 * Checks RsaEncryptionUtil with a fresh 2048-bit RSA pair, passed in as Base64 of the standard
 * encodings: X.509 for the public key, PKCS#8 for the private one. Data encrypted with either key
 * must come back unchanged through the other. A signature must verify only for the data it was
 * made over.
 */
package com.zoho.remotecontrolplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.remotecontrolplugin.util.RsaEncryptionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class RsaEncryptionUtilTest {

    @Test
    public void roundTripsAndSignaturesWithAGeneratedKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        byte[] data = "plugin details".getBytes(StandardCharsets.UTF_8);

        assertArrayEquals(data, RsaEncryptionUtil.decryptByPrivateKey(RsaEncryptionUtil.encryptByPublicKey(data, publicKey), privateKey));
        assertArrayEquals(data, RsaEncryptionUtil.decryptByPublicKey(RsaEncryptionUtil.encryptByPrivateKey(data, privateKey), publicKey));

        String signature = RsaEncryptionUtil.sign(data, privateKey);
        assertTrue(RsaEncryptionUtil.verify(data, publicKey, signature));
        assertFalse(RsaEncryptionUtil.verify("other details".getBytes(StandardCharsets.UTF_8), publicKey, signature));

        Signature sha256WithRsa = Signature.getInstance("SHA256withRSA");
        sha256WithRsa.initSign(pair.getPrivate());
        sha256WithRsa.update(data);
        // This pins verify to SHA256withRSA: a util using another digest would pass the checks
        // above but fail here.
        assertTrue(RsaEncryptionUtil.verify(data, publicKey, Base64.getEncoder().encodeToString(sha256WithRsa.sign())));
    }
}
