package unnamed;

public final class ByteReader2
{

    ByteReader2(){
    }

    // Reads a big-endian int from the first four bytes of the array
    public final static int readInt(byte bytes[], int offset){
        int start = 0;
        int v = 0;
        for(int i = 0; i < 4; i++){
            // Each step shifts in one byte, most significant first; e.g. 00 00 01 02 gives 258.
            v = (v << 8) | (bytes[i + start] & 0xff);
        }
        return v;
    }
}
