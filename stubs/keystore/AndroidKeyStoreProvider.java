// Stand-in for the device's Android keystore (the "AndroidKeyStore" JCA provider), which the test
// JVM lacks: an in-memory KeyStore plus an AES KeyGenerator that keeps each generated key under the
// alias of its KeyGenParameterSpec. Tests install it with Security.addProvider; app code never does.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
  /** The keys live as long as the process, as the device's keystore outlives any one KeyStore object. */
  static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

  public AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android keystore");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", AesGenerator.class.getName());
  }

  /** Key entries only; load takes no stream and store writes nothing, as on the device. */
  public static final class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public Date engineGetCreationDate(String alias) { return null; }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
    @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public int engineSize() { return KEYS.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineStore(OutputStream stream, char[] password) { }
    @Override public void engineLoad(InputStream stream, char[] password) {
      if (stream != null) throw new IllegalArgumentException("the Android keystore loads from no stream");
    }
  }

  /** Needs a KeyGenParameterSpec; the key is stored under its alias (128 bits unless it says). */
  public static final class AesGenerator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;
    private SecureRandom random;

    @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException {
      if (!(params instanceof KeyGenParameterSpec)) {
        throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is required");
      }
      // Only the alias and key size of the spec are used; its purposes, block modes, paddings and
      // authentication settings are ignored, unlike the device keystore, which enforces them
      // whenever the key is used.
      this.spec = (KeyGenParameterSpec) params;
      this.random = random != null ? random : new SecureRandom();
    }

    @Override protected void engineInit(SecureRandom random) {
      throw new InvalidParameterException("a KeyGenParameterSpec is required");
    }

    @Override protected void engineInit(int keySize, SecureRandom random) {
      throw new InvalidParameterException("a KeyGenParameterSpec is required");
    }

    @Override protected SecretKey engineGenerateKey() {
      if (spec == null) throw new IllegalStateException("not initialised");
      byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 128) / 8];
      random.nextBytes(bytes);
      // A plain SecretKeySpec whose getEncoded gives the raw bytes, unlike Android keystore keys,
      // whose material stays inside the keystore and whose getEncoded returns null.
      SecretKey key = new SecretKeySpec(bytes, "AES");
      KEYS.put(spec.getKeystoreAlias(), key);
      return key;
    }
  }
}
