/*
 * Static RSA helpers that sign, verify, encrypt and decrypt byte arrays. Every key arrives as a
 * Base64 string and is decoded into a PKCS#8 private key or an X.509 public key on each call.
 * Signatures use SHA256withRSA and are passed around as Base64 text. Encryption uses RSA with
 * PKCS#1 v1.5 padding in a single doFinal, so each call handles one RSA block. One overload of
 * decryptByPublicKey uses the embedded PUBLIC_KEY instead of taking a key, and nothing is cached,
 * so every call rebuilds its KeyFactory, key and Cipher or Signature.
 */
package com.zoho.remotecontrolplugin.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptionUtil {


    /**
     * <p>
     * 加密算法
     * </p>
     */
    private static final String KEY_ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * Key encoding algorithm for KeyFactory, kept apart from KEY_ALGORITHM, which adds the mode
     * and padding that only Cipher needs.
     */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";

    /**
     * <p>
     * 签名算法
     * </p>
     */
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    /**
     * <p>
     * 公钥
     * </p>
     */
    private static final String PUBLIC_KEY = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAwifaEGJJFXKZ2pGlr1V4znjfDxr4CjywXnsqB/mpNgJY/URZ9Einjzd4mi43LKPYOPpKI4b8aiY6XhxcBRH/p1vLiyAJzGzvYyWbFtEcESiXIZLhutjYzEqzC7x1TL4rntpokqqUuRnQ9o5FpnSDlfQRYnXmEjtki4jiSWUnIbWIwhFIHxAnsnagPz3D3veu6a1S2y1L/YcyWnhTNoHR8f5W9c6qpfnPHB8Kfkqh2Nj+0j8EFP/2pIZ+IpB5f3/nCOE+zAOqdxm8fYdOfnmuIJdTTFMm9f2JyCAHDexS68LFgo6aDvTHprwrkBGm3OqPogkTFv859ZGIIVYropmU1zugo/bNQe/6vrIWq2im9Sqto6JKWnTgB0Ju2gBL+v6vwsBz+imUo5nUp9Gb5CQXVX/b67lK+SUZjzON7KJrHA2Z52XsK/pnz9cXDqCPvspq2TLRNuRTyqY38bYoTys7HlT+zz7rTyPzkk4mwrQUmSKqDt6MUnwgfTmTIj7xXLlFL7EUUYQOYKpK4Ptwn4mLCQBdcmTpb+XQeCkvvTDBKHhBAS9hBhDWWCcPT7uvbkAKbdNIh4DaiCVheu8xCqzPkHZbXplDS89BfY3N2XvspFp2vWE5SCJHFj0FXigubSuB5h2nd9vm6YnBQF9qpHi4vsZLs/54uW1bmX9GBeKPE1sCAwEAAQ==";

    /**
     * Base64.DEFAULT decoding ignores line breaks, so text produced by encodeBase64 decodes back
     * unchanged.
     */
    private static byte[] decodeBase64(String key) throws Exception {
        return Base64.decode(key,Base64.DEFAULT);
    }

    /**
     * Base64.DEFAULT wraps its output into lines and ends it with a newline, so strings returned
     * by sign contain line breaks.
     */
    private static String encodeBase64(byte[] key) throws Exception {
        return Base64.encodeToString(key,Base64.DEFAULT);
    }


    /**
     * <p>      * 用私钥对信息生成数字签名    <p>
     *  * @param data 加密数据     * @param privateKey 私钥     *
     *   * @return     * @throws Exception
     */
    public static String sign(byte[] data, String privateKey) throws Exception {        // 解密由base64编码的私钥
        // The private key string must be Base64 of a PKCS#8 encoding; anything else makes
        // generatePrivate throw.
        byte[] keyBytes = decodeBase64(privateKey);
        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);        // KEY_FACTORY_ALGORITHM 指定的密钥算法
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        // 取私钥匙对象
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(priKey);
        signature.update(data);
        // The raw signature has the length of the key modulus before Base64 encoding, for example
        // 256 bytes for a 2048-bit key.
        return encodeBase64(signature.sign());
    }

    /**
     * <p>      * 校验数字签名
     * <p>
     * @param data 加密数据
     * @param publicKey 公钥
     * @param sign 数字签名
     * @return 校验成功返回true 失败返回false
     * @throws Exception      */
    public static boolean verify(byte[] data, String publicKey, String sign)            throws Exception {
        // 解密由base64编码的公钥
        byte[] keyBytes = decodeBase64(publicKey);
        // 构造X509EncodedKeySpec对象
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        // KEY_FACTORY_ALGORITHM 指定的密钥算法
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        // 取公钥匙对象
        PublicKey pubKey = keyFactory.generatePublic(keySpec);
        // The public key must be Base64 of an X.509 SubjectPublicKeyInfo; a signature that does
        // not match returns false, while a key that cannot be parsed throws.
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(pubKey);
        signature.update(data);
        // 验证签名是否正常
        return signature.verify(decodeBase64(sign));
    }

    /**
     * <P>      * 私钥解密      * </p>
     *  * @param encryptedData 已加密数据
     *  * @param privateKey 私钥(BASE64编码)
     *  * @return      * @throws Exception
     */
    public static byte[] decryptByPrivateKey(byte[] encryptedData, String privateKey)
            throws Exception {
        // 对密钥解密
        byte[] keyBytes = decodeBase64(privateKey);
        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        // 对数据解密
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        // With PKCS#1 v1.5 padding, doFinal takes exactly one block of modulus length and throws
        // if the padding does not check out.
        return cipher.doFinal(encryptedData);
    }

    /**
     * <p>      * 公钥解密      * </p>
     * @param encryptedData 已加密数据
     * @return      * @throws Exception
     */
    public static byte[] decryptByPublicKey(byte[] encryptedData  )            throws Exception {        // 对密钥解密
        // Uses the embedded PUBLIC_KEY, so it can only recover data that was encrypted with the
        // matching private key, as encryptByPrivateKey does.
        byte[] keyBytes = decodeBase64(PUBLIC_KEY);
        // 取得公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(x509KeySpec);
        // 对数据解密
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, publicK);
        return cipher.doFinal(encryptedData);
    }

    /**
     * <p>      * 公钥解密      * </p>
     *  * @param encryptedData 已加密数据
     *  * @param publicKey 公钥(BASE64编码)
     *  * @return      * @throws Exception
     */
    public static byte[] decryptByPublicKey(byte[] encryptedData, String publicKey) throws Exception {
        // 对密钥解密
        byte[] keyBytes = decodeBase64(publicKey);
        // 取得公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(x509KeySpec);
        // 对数据解密
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, publicK);
        // Same steps as the overload above, with the caller's key in place of PUBLIC_KEY.
        return cipher.doFinal(encryptedData);
    }


    /**
     * <p>      * 公钥加密      * </p>
     * @param data 源数据
     * @param publicKey 公钥(BASE64编码)
     * @return
     * @throws Exception      */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey)            throws Exception {
        // 对公钥解密
        byte[] keyBytes = decodeBase64(publicKey);
        // 取得公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(x509KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        // The whole input goes through one doFinal, so it can be at most the modulus length minus
        // 11 bytes of padding overhead, for example 256 - 11 = 245 bytes for a 2048-bit key;
        // longer input throws IllegalBlockSizeException.
        return cipher.doFinal(data);
    }

    /**
     * <p>      * 私钥加密      * </p>
     *  * @param data 源数据
     *  * @param privateKey 私钥(BASE64编码)
     *  * @return      * @throws Exception
     */
    public static byte[] encryptByPrivateKey(byte[] data, String privateKey)
             throws Exception {
        // 对密钥解密
        byte[] keyBytes = decodeBase64(privateKey);
        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, privateK);
        // The same size limit applies here, and the output is read back with decryptByPublicKey
        // using the matching public key.
        return cipher.doFinal(data);
    }





}
