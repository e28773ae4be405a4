package unnamed;

/** One fixed step that rewrites the words of the CipherState its implementation holds. */
interface BlockTransform {
    void transformBlock(byte[] input, byte[] output);
}
