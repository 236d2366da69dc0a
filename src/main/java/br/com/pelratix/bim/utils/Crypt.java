/*
 * Encrypts and decrypts text with AES in CBC mode under one fixed key. A random 16-byte IV goes in
 * front of the ciphertext, and the result is Base64 encoded; decrypt reverses exactly that layout.
 */
package br.com.pelratix.bim.utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Cifra a senha guardada nas configurações (AES com chave fixa do app; texto em Base64: IV + cifrado). */
public class Crypt {

    private static final byte[] CHAVE = "bim.pelratix.key".getBytes();

    public String encrypt(String texto) throws Exception {
        byte[] iv = new byte[16];
        // A fresh IV on each call makes the same text encrypt to different output each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CHAVE, "AES"), new IvParameterSpec(iv));
        byte[] cifrado = cipher.doFinal(texto.getBytes("UTF-8"));
        // Example: a 5-byte text pads to one 16-byte block, so the output is 32 bytes, or 44
        // Base64 characters.
        byte[] saida = new byte[16 + cifrado.length];
        System.arraycopy(iv, 0, saida, 0, 16);
        System.arraycopy(cifrado, 0, saida, 16, cifrado.length);
        return Base64.encodeToString(saida, Base64.NO_WRAP);
    }

    public String decrypt(String texto) throws Exception {
        byte[] entrada = Base64.decode(texto, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 decoded bytes are the IV and the rest is the ciphertext. Damaged input
        // makes doFinal throw, which Utils.passTemp catches.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CHAVE, "AES"), new IvParameterSpec(entrada, 0, 16));
        return new String(cipher.doFinal(entrada, 16, entrada.length - 16), "UTF-8");
    }
}
