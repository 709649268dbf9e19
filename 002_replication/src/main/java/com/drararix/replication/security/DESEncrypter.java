/*
 * Turns each line of a plain-text password file into a Base64 string of its cipher bytes and
 * writes the results, line for line, to an output file. One shared instance holds a single Cipher,
 * which is set to encrypt mode when the class loads, using the key and parameter spec inherited
 * from DESCommon. The command-line entry point checks its arguments and both files, then reads the
 * input and passes every line through encrypt on that instance. Errors are reported through
 * localized Messages; bad arguments end the process with status 1 and file errors with status 2.
 */
package com.drararix.replication.security;

import com.drararix.replication.common.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Simple utility encrypts clear text database passwords.
 *
 */
public class DESEncrypter extends DESCommon
{
    /**
     * Built eagerly at class load, so the cipher setup runs once, before getInstance or main can
     * reach it.
     */
    private static final DESEncrypter INSTANCE = new DESEncrypter();

    /**
     * Shared by all encrypt calls; a Cipher keeps internal state between calls, which is why
     * encrypt is synchronized.
     */
    private Cipher ecipher;

    private DESEncrypter()
    {
        try
        {
            ecipher = Cipher.getInstance(key.getAlgorithm());

            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
        }
        catch (InvalidAlgorithmParameterException e) {} 
        catch (NoSuchPaddingException e) {} 
        catch (NoSuchAlgorithmException e) {} 
        catch (InvalidKeyException e) {}
    }
    
    public static DESEncrypter getInstance()
    {
        return INSTANCE;
    }

    /**
     * doFinal completes each message and returns the cipher to its initialized state, so every
     * string is encrypted independently with the same key and parameters. Example: "secret"
     * becomes six UTF-8 bytes, then cipher bytes, then Base64 text with surrounding whitespace
     * trimmed. If padding, block size or encoding fails, the method returns null.
     */
    public synchronized String encrypt(String str)
    {
        try
        {
            // Encode the string into bytes using utf-8
            byte[] utf8 = str.getBytes("UTF-8");

            // Encrypt
            byte[] enc =  ecipher.doFinal(utf8);

            // Encode bytes to base64 to get a string
            return new Base64().encodeToString(enc).trim();
        }
        catch (BadPaddingException e) {}
        catch (IllegalBlockSizeException e) {}
        catch (UnsupportedEncodingException e) {}
        
        return null;
    }

    public static void main(String[] args)
    {
        // Requires exactly four arguments in a fixed order, -inputFile then -outputFile, each
        // followed by a path; the flag names match without regard to case.
        if(args.length != 4 || !args[0].equalsIgnoreCase("-inputFile") || !args[2].equalsIgnoreCase("-outputFile"))
        {        
            System.out.println("Usage: DESEncypter -inputFile < file> -outputFile < file>");
            System.exit(1);
        }
        
        String pwdInputFile = args[1];
        String pwdOutputFile = args[3];
        
        File fIn = new File(pwdInputFile);
        File fOut = new File(pwdOutputFile);
        if(!fIn.exists() || !fIn.canRead())
        {
            System.err.println(Messages.getMessage("repcli.input_file_not_found", new Object[] {fIn.getPath()}));
            System.exit(2);
        }
        // A missing output file is created first, so a creation failure gets its own message
        // before any input is read; an existing output file must be writable.
        if(!fOut.exists())
        {
            try
            {
                if(!fOut.createNewFile())
                {
                    System.err.println(Messages.getMessage("repcli.file_create_error", new Object[] {fOut.getPath()}));
                    System.exit(2);                    
                }
            }
            catch (IOException ioe)
            {
                System.err.println(Messages.getMessage("repcli.file_io_create_error", new Object[] {ioe.getMessage()}));
                System.exit(2);
            }            
        }
        else if(!fOut.canWrite())
        {
            System.err.println(Messages.getMessage("repcli.file_write_error", new Object[] {fOut.getPath()}));
            System.exit(2);            
        }

        BufferedReader in = null;
        PrintWriter out = null;
        try
        {
            in = new BufferedReader(new FileReader(fIn));
            // Passing false to FileWriter truncates any existing content, and the autoflush flag
            // makes each println push its encrypted line to the file.
            out = new PrintWriter(new FileWriter(fOut, false), true);

            String line;
            while((line = in.readLine()) != null)
                out.println(INSTANCE.encrypt(line));

            in.close();
        }
        catch (IOException ioe)
        {
            System.err.println(Messages.getMessage("repcli.data_io_error", new Object[] {ioe.getMessage()}));
            System.exit(2);
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException e)
                {
                    System.err.println(Messages.getMessage("repcli.file_io_error", new Object[] {e.getMessage()}));                	
                }
            }
            // PrintWriter.close throws no IOException, so unlike the reader it needs no try block.
            if(out != null)
                out.close();
        }
    }
}
