/*
 * Tests DESEncrypter's command line. In one test, main encrypts a file line by line into Base64
 * lines, and the test decrypts each line with DESCommon's key and parameters to get the original
 * text back. In the other, a missing input file makes main exit with code 2; that test runs main
 * in a child JVM and reads its output.
 */
package com.drararix.replication.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DESEncrypterTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encryptsEachLineToBase64() throws Exception
    {
        File in = tmp.newFile("passwords.txt");
        File out = new File(tmp.getRoot(), "passwords.enc");
        List<String> lines = Arrays.asList("secret1", "another secret");
        Files.write(in.toPath(), lines, StandardCharsets.UTF_8);

        // main writes one output line for each input line.
        DESEncrypter.main(new String[] {"-inputFile", in.getPath(), "-outputFile", out.getPath()});

        List<String> enc = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, enc.size());
        for (int i = 0; i < 2; i++)
        {
            // Only Base64 characters with optional padding, so one encrypted line holds no line
            // breaks.
            assertTrue(enc.get(i), enc.get(i).matches("[A-Za-z0-9+/]+=*"));
            assertNotEquals(lines.get(i), enc.get(i));
            // decrypting with the same key material gives the line back
            DESCommon keys = new DESCommon() {};
            Cipher dcipher = Cipher.getInstance(keys.key.getAlgorithm());
            dcipher.init(Cipher.DECRYPT_MODE, keys.key, keys.paramSpec);
            assertEquals(lines.get(i), new String(dcipher.doFinal(Base64.decodeBase64(enc.get(i))), StandardCharsets.UTF_8));
        }
        assertNotEquals(enc.get(0), enc.get(1));
        // encrypt on the same text returns the same output as main, so a line always encrypts to
        // the same result with this key material.
        assertEquals(enc.get(0), DESEncrypter.getInstance().encrypt("secret1"));
    }

    @Test
    public void missingInputFileExitsWithCode2() throws Exception
    {
        // main calls System.exit, so it runs in a child JVM
        File missing = new File(tmp.getRoot(), "missing.txt");
        // Under Maven Surefire this property holds the test classpath; otherwise the JVM's own
        // classpath is used.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // redirectErrorStream merges stderr into stdout, so the message is found on either stream.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
                DESEncrypter.class.getName(), "-inputFile", missing.getPath(), "-outputFile",
                new File(tmp.getRoot(), "out.enc").getPath()).redirectErrorStream(true).start();
        // Reads the output to the end before waitFor, so a full pipe cannot stall the child.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(2, p.waitFor());
        assertTrue(output, output.contains("The input file " + missing.getPath() + " does not exist or cannot be read."));
    }
}
