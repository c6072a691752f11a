/*
 * Names the bounds and defaults for key sizes, plus RC5 word size and rounds, across the library's
 * ciphers and key-agreement schemes. Within one group, LENGTH and BITS constants use different
 * units: RC2 allows 1 to 128 bytes or 1 to 1024 bits, since 128 × 8 = 1024. The default of 16
 * bytes matches the default of 128 bits.
 */
package COM.rsa.jsafe;

public final class JA_KeySizes {

    // RC4
    public static final int   MIN_RC4_KEY_LENGTH     = 1;
    public static final int   MAX_RC4_KEY_LENGTH     = 256;
    public static final int   DEFAULT_RC4_KEY_LENGTH = 16;

    // RC2
    public static final int   MIN_RC2_KEY_LENGTH     = 1;
    public static final int   MAX_RC2_KEY_LENGTH     = 128;
    public static final int   DEFAULT_RC2_KEY_LENGTH = 16;
    public static final int   MIN_RC2_KEY_BITS       = 1;
    public static final int   MAX_RC2_KEY_BITS       = 1024;
    public static final int   DEFAULT_RC2_KEY_BITS   = 128;

    // RC5
    public static final int   MIN_RC5_KEY_LENGTH     = 0;
    public static final int   MAX_RC5_KEY_LENGTH     = 255;
    public static final int   DEFAULT_RC5_KEY_LENGTH = 16;
    public static final int   DEFAULT_RC5_WORD_SIZE =  32;
    public static final int   MIN_RC5_ROUNDS         = 0;
    public static final int   MAX_RC5_ROUNDS         = 255;
    public static final int   DEFAULT_RC5_ROUNDS     = 12;


    // DES
    public static final int DES_KEY_LENGTH           = 64;

    // Triple DES EDE
    public static final int TRIPDES_EDE_KEY_LENGTH   = 192;

    // RSA
    public static final int MIN_RSA_KEY_BITS = 256;
    public static final int MAX_RSA_KEY_BITS = 2048;

    // Diffie-Hellman
    public static final int   MIN_DH_KEY_BITS        = 256;
    public static final int   MAX_DH_KEY_BITS        = 2048;
    /**
     * The minimum exponent size is 8 bits less than MIN_DH_KEY_BITS.
     */
    public static final int   MIN_DH_EXPONENT_BITS   = 248;

}
