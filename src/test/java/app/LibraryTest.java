/*
 * JUnit tests for library helpers: RSA encryption in blocks, the RSA error path that logs through
 * ExceptionLogger, a Base64 codec checked against java.util.Base64, and a factory that resolves a
 * supplier once. Before each test the Conscrypt provider is taken out of the JVM's provider list,
 * and afterwards it is put back in first place. This way the RSA test runs on the plain JVM
 * providers whatever tests ran before it.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.core.ProcessingException;
import app.core.ValidationException;
import app.core.ValueFactory;
import app.core.ValueProvider;
import app.crypto.Base642;
import app.crypto.RsaCrypto;
import logging.ExceptionLogger;

/** Runs on the plain JVM, whose cipher provider (SunJCE) reports no RSA block size. */
public class LibraryTest {
    /**
     * The Conscrypt provider removed for the test, or null when it was not installed.
     */
    private Provider conscrypt;

    /** Robolectric's tests may have put Conscrypt first in this JVM: it is left out here. */
    @Before
    public void useTheJvmProviders() {
        conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
    }

    @After
    public void restoreProviders() {
        if (conscrypt != null) {
            // Position 1 is the first place, where Conscrypt was before it was removed.
            Security.insertProviderAt(conscrypt, 1);
        }
    }

    @Test(timeout = 20000)
    public void rsaEncryptsLongDataInChunksThatThePrivateKeyDecrypts() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte RSA blocks, the step used by the decryption loop below.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // Each "数据" is 6 UTF-8 bytes, so 40 copies plus "end" make 243 bytes. A PKCS#1 block of
        // 128 bytes carries at most 117 bytes, so the data needs three chunks (117, 117 and 9),
        // which gives 3 × 128 output bytes.
        String data = "数据".repeat(40) + "end";
        byte[] encrypted = RsaCrypto.encryptWithPublicKey(data, Base642.encode(keys.getPublic().getEncoded()));
        assertEquals(3 * 128, encrypted.length);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Each 128-byte block is decrypted on its own and the pieces are joined, matching how the
        // data was split.
        for (int offset = 0; offset < encrypted.length; offset += 128) {
            plain.write(cipher.doFinal(encrypted, offset, 128));
        }
        assertEquals(data, plain.toString(StandardCharsets.UTF_8));
        // Empty input gives zero blocks, which is an empty array rather than null.
        assertEquals(0, RsaCrypto.encryptWithPublicKey("", Base642.encode(keys.getPublic().getEncoded())).length);
    }

    @Test
    public void rsaWithABadKeyLogsAndGivesNull() {
        List<LogRecord> logged = new ArrayList<>();
        // Collects the records logged through ExceptionLogger's logger so the test can count them.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record);
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger(ExceptionLogger.class.getName()).addHandler(handler);
        try {
            // "*" is outside the Base64 alphabet, so the key cannot be decoded. The call is
            // expected to give null and to log exactly once.
            assertNull(RsaCrypto.encryptWithPublicKey("data", "not*base64"));
            assertEquals(1, logged.size());
        } finally {
            // Removed in finally so that later tests do not record into this list.
            Logger.getLogger(ExceptionLogger.class.getName()).removeHandler(handler);
        }
    }

    @Test
    public void base64EncodesAndDecodesAsTheStandardCodec() {
        // The fixed seed makes the bytes the same on every run. Lengths 0 to 39 cover every
        // remainder modulo 3, and so every padding form.
        Random random = new Random(7);
        for (int length = 0; length < 40; length++) {
            byte[] bytes = new byte[length];
            random.nextBytes(bytes);
            String expected = Base64.getEncoder().encodeToString(bytes);
            assertEquals(expected, Base642.encode(bytes));
            assertArrayEquals(bytes, Base642.decode(expected));
        }
        // Whitespace anywhere in the input is expected to be skipped.
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), Base642.decode(" aGVs\nbG8=\t"));
        assertNull(Base642.encode(null));
        // The rejected inputs cover, in turn: a length that is not a multiple of four, a character
        // outside the alphabet, leftover bits that are not zero before the padding, and three
        // padding characters.
        assertNull(Base642.decode("abc"));
        assertNull(Base642.decode("ab*d"));
        assertNull(Base642.decode("QR=="));
        assertNull(Base642.decode("QUJ="));
        assertNull(Base642.decode("Q==="));
    }

    @Test
    public void valueFactoryResolvesTheSupplierOnceAndReportsFailures() {
        ValueProvider value = ValueFactory.create(() -> 42);
        assertEquals(42, value.getValue());
        // toString is expected to give the String.valueOf form of the value, so a null value gives
        // "null".
        assertEquals("42", value.toString());
        assertEquals("null", ValueFactory.create(() -> null).toString());
        try {
            ValueFactory.create(null);
            fail();
        } catch (ValidationException expected) {
        }
        IOException failure = new IOException("down");
        try {
            ValueFactory.create(() -> {
                throw failure;
            });
            fail();
        } catch (ProcessingException expected) {
            // The same exception instance must come back as the cause, so the failure is wrapped,
            // not replaced.
            assertSame(failure, expected.getCause());
        }
    }
}
