package COM.rsa.jsafe;

import java.security.SecureRandom;

/**
 * A digest-based generator. Seeds are gathered into an open digest. Each output block is the
 * digest of state, and state is advanced after every block.
 */
abstract class JA_DigestRandom extends JSAFE_SecureRandom {

    private JA_AlgaeDigest digester;

    private int digestLen;

    private boolean seedToFinalize = false;

    private int bytesAvailable;


    private byte [] state;
    private byte [] output;

    // added to the state after each output block once the first two
    // seeds have been processed
    private byte [] oddConstant;

    // counts down the first two seeds, which use the older
    // state update (incrementing the state by one)
    private int seedReverseCount = 2;


    /**
     * Must be called before any other use. dlen is the digest output length, and oddC must hold at
     * least dlen bytes.
     */
    protected void setDigestInfo(JA_AlgaeDigest dig,
                                 int dlen,
                                 byte [] oddC) {
        this.digester = dig;
        this.digestLen = dlen;
        this.oddConstant = oddC;
        // allocate space for state and the output
        this.state = new byte[dlen];
        this.output = new byte[dlen];
    }

    /**
     * Copies the digester and all arrays, so a clone continues the same sequence independently.
     */
    public Object clone() throws CloneNotSupportedException {
        JA_DigestRandom tmp = (JA_DigestRandom)super.clone();
        tmp.seedToFinalize = seedToFinalize;
        tmp.digestLen = digestLen;
        tmp.bytesAvailable = bytesAvailable;
        tmp.seedReverseCount = seedReverseCount;
        tmp.digester = (JA_AlgaeDigest)digester.clone();
        tmp.state = state.clone();
        tmp.output = output.clone();
        tmp.oddConstant = oddConstant.clone();
        return tmp;
    }

    public synchronized void autoseed() {
        // obtain 64 seed bytes from a java.security.SecureRandom
        SecureRandom  rand = new SecureRandom();
        byte [] seedBuf = new byte[64];
        rand.nextBytes(seedBuf);
        seed(seedBuf);
        // destroy the seed
        for (int i = 0; i < seedBuf.length; i++) {
            seedBuf[i] = 0;
        }
        rand = null;
    }

    /**
     * The first seed call after generation starts a new digest, and later calls add to it. From
     * the second seed call on, the current state is hashed in first, so new seed mixes with the
     * state instead of replacing it.
     */
    public synchronized void seed(byte[] seedBuf) {

        if (seedReverseCount > 0) {
            seedReverseCount--;
        }
        if (!seedToFinalize) {
            digester.digestInit();
            if (seedReverseCount == 0) {
                // following last pre-change seed, include state already generated
                // as part of subsequent seeds
                digester.digestUpdate(state, 0, state.length);
            }
        }
        digester.digestUpdate(seedBuf, 0, seedBuf.length);
        seedToFinalize = true;
    }

    public synchronized void generateRandomBytes(byte[] outbuf,
                                                 int offset,
                                                 int bytesRemaining) {

        // The pending seed digest becomes the new state. Any unused output from before is
        // discarded.
        if (seedToFinalize) {
            // run seed hash and reset bytes available.
            digester.digestFinal(state,0);
            bytesAvailable = 0;
            seedToFinalize = false;
        }
        // The unused bytes are the last bytesAvailable bytes of output. For example, with
        // digestLen 20 and 5 available, output[15..19] is copied, a new block is made, and a
        // 12-byte request takes output[0..6], leaving 13.
        while ( bytesRemaining > bytesAvailable ){
            // we are going to need to run the alg more than once - so this
            // copies out the first of the output and adjusts the bytesRemaining bytes.
            for ( int i = digestLen - bytesAvailable; i<digestLen; i++){
                outbuf[offset++] = output[i];
            }
            bytesRemaining -= bytesAvailable;
            bytesAvailable = 0;
            // now run the alg - pointing at the state for the digest ...
            digester.digestInit();
            digester.digestUpdate(state, 0, state.length);
            // and copying the output out of the maintained output ...
            digester.digestFinal(output,0);
            bytesAvailable = digestLen;
            if (seedReverseCount == 0) {
                //emulate multi-byte addition in 8 bit chunks
                int carry = 0;
                // Adds oddConstant to state as big-endian numbers, dropping any carry out of the
                // top byte. For example, 0xF0 + 0x20 = 0x110 stores 0x10 and carries 1 into the
                // next byte up.
                for (int i=digestLen-1; i>=0; i--) {
                    carry = (0x00ff & state[i]) + (0x00ff & oddConstant[i])
                            + ((carry & 0x0100) >>> 8);
                    state[i] = (byte)(carry&0x00ff);
                }
            } else {
                // We are processing the first two seeds after start-up
                // using the older algorithm.
                int i;
                // Increment state by one
                for (i=digestLen-1; i>=0; i--) {
                    state[i]=(byte)(state[i]+1);
                    if (state[i] != 0) {
                        break;
                    }
                }
            }
        }
        // at this point i have positioned things so that it is guarenteed
        // that i have replenished the output array at least once. I have
        // to now peel off (bytesRemaining) bytes and pass that back. Note, if
        // we only needed part of the existing bytes ot if we needed all the
        // leftover and more, the work above and below is done just once.
        int firstbyte = digestLen - bytesAvailable;
        int lastbyte = firstbyte + bytesRemaining - 1;
        for (int i = firstbyte; i<=lastbyte; i++){
            outbuf[offset++]=output[i];
        }
        bytesAvailable -=bytesRemaining;
    }

    /**
     * Returns to unseeded start-up behaviour, including the older state update for the next seeds.
     * digestLen and oddConstant are kept.
     */
    public void clearSensitiveData() {
        if (digester != null) {
            digester.clearSensitiveData();
        }
        for (int i =0; i<digestLen; i++) {
            state[i] = 0;
            output[i] = 0;
        }
        seedToFinalize = false;
        seedReverseCount = 2;
        bytesAvailable = 0;
    }

    protected void finalize() {
        clearSensitiveData();
    }
}
