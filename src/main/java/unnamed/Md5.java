/*
 * Computes the MD5 hash of a string and returns it as 32 lowercase hex characters. digest packs
 * the characters into little-endian 32-bit words and pads them into 16-word blocks. It then runs
 * each block through 64 steps built from the four round functions, which share mixRotate and
 * addUnsigned for their sums. wordToHex formats the four final state words.
 */
package unnamed;

public final class Md5
{
    private String hexDigits="0123456789abcdef";

    public Md5()
    {
    }

    /**
     * Emits the four bytes lowest first, each as high nibble then low nibble, so 0x12345678
     * becomes 78563412.
     */
    private String wordToHex(int value)
    {
        String s="";
        for(int i=0; i<=3; i++)
        {
            s=new StringBuffer(String.valueOf(s)).append(hexDigits.charAt(value>>(i<<3)+4&0xf)).append(hexDigits.charAt(value>>(i<<3)&0xf)).toString();
        }
        return s;
    }

    /**
     * Sums the low 30 bits of both words. It then folds bits 30 and 31 back in with XOR, choosing
     * the mask by which operands have bit 30 set and, when only one has, by bit 29 of that sum.
     */
    private static int addUnsigned(int x, int y)
    {
        int x8=x&0x80000000;
        int y8=y&0x80000000;
        int x4=x&0x40000000;
        int y4=y&0x40000000;
        int x4y4=(x&0x3fffffff)+(y&0x3fffffff);
        if((x4&y4)!=0)
            return x4y4^0x80000000^x8^y8;
        if((x4|y4)!=0)
        {
            if((x4y4&0x20000000)!=0)
                return x4y4^0xc0000000^x8^y8;
            else
                return x4y4^0x40000000^x8^y8;
        } else
        {
            return x4y4^x8^y8;
        }
    }

    /**
     * One step: a + f + x + t, rotated left by s bits using >>> so no sign bits are shifted in,
     * then plus b.
     */
    private int mixRotate(int f, int a, int b, int x, int s, int t)
    {
        f=addUnsigned(addUnsigned(a, f), addUnsigned(x, t));
        return addUnsigned(f<<s|f>>>32-s, b);
    }

    /**
     * Round 1 function takes the bits of c where b is set and of d elsewhere.
     */
    private int ffRound(int a, int b, int c, int d, int x, int s, int t)
    {
        return mixRotate(b&c|~b&d, a, b, x, s, t);
    }

    /**
     * Round 2 function takes the bits of b where d is set and of c elsewhere.
     */
    private int ggRound(int a, int b, int c, int d, int x, int s, int t)
    {
        return mixRotate(b&d|c&~d, a, b, x, s, t);
    }

    /**
     * Round 3 function is the bitwise parity of b, c and d.
     */
    private int hhRound(int a, int b, int c, int d, int x, int s, int t)
    {
        return mixRotate(b^c^d, a, b, x, s, t);
    }

    /**
     * Round 4 function, c XOR (b OR NOT d).
     */
    private int iiRound(int a, int b, int c, int d, int x, int s, int t)
    {
        return mixRotate(c^(b|~d), a, b, x, s, t);
    }

    public final String digest(String s)
    {
        int j,x[];
        // Block count is (length + 8) / 64 rounded down, plus one, leaving room for the 0x80
        // marker and the length. For example, 3 characters need 1 block of 16 words and 56 need 2.
        x=new int[((j=(s.length()+8>>6)+1)<<4)];
        int i=0;
        while (i<(j<<4))
            x[i++]=0;

        int k=0;

        while(k<s.length())
        {
            // Character k goes into word k / 4 at bit offset 8 * (k % 4), so the first character
            // fills the low byte.
            x[k>>2]|=s.charAt(k)<<(k%4<<3);
            k++;
        }
        // The 0x80 marker follows the last character; for a 3-character string it lands in the top
        // byte of word 0.
        x[k>>2]|=0x80<<(k%4<<3);
        // Length in bits goes in the second-to-last word. The last word stays 0, so only a 32-bit
        // bit count is stored.
        x[(j<<4)-2]=s.length()<<3;
        // Fixed MD5 starting state, reused for every call.
        int a=0x67452301;
        int b=0xefcdab89;
        int c=0x98badcfe;
        int d=0x10325476;
        for(i=0; i<x.length; i+=16)
        {
            // Saved so this block's result is added onto the incoming state at the end.
            int a2=a;
            int b2=b;
            int c2=c;
            int d2=d;
            // Rotation amounts for round 1. Rounds 2 to 4 use 5/9/14/20, 4/11/16/23 and
            // 6/10/15/21, and each round cycles a, d, c, b as the target.
            int s7=7;
            int s12=12;
            int s17=17;
            int s22=22;
            a=ffRound(a, b, c, d, x[i], s7, 0xd76aa478);
            d=ffRound(d, a, b, c, x[i+1], s12, 0xe8c7b756);
            c=ffRound(c, d, a, b, x[i+2], s17, 0x242070db);
            b=ffRound(b, c, d, a, x[i+3], s22, 0xc1bdceee);
            a=ffRound(a, b, c, d, x[i+4], s7, 0xf57c0faf);
            d=ffRound(d, a, b, c, x[i+5], s12, 0x4787c62a);
            c=ffRound(c, d, a, b, x[i+6], s17, 0xa8304613);
            b=ffRound(b, c, d, a, x[i+7], s22, 0xfd469501);
            a=ffRound(a, b, c, d, x[i+8], s7, 0x698098d8);
            d=ffRound(d, a, b, c, x[i+9], s12, 0x8b44f7af);
            c=ffRound(c, d, a, b, x[i+10], s17, 0xffff5bb1);
            b=ffRound(b, c, d, a, x[i+11], s22, 0x895cd7be);
            a=ffRound(a, b, c, d, x[i+12], s7, 0x6b901122);
            d=ffRound(d, a, b, c, x[i+13], s12, 0xfd987193);
            c=ffRound(c, d, a, b, x[i+14], s17, 0xa679438e);
            b=ffRound(b, c, d, a, x[i+15], s22, 0x49b40821);
            int s5=5;
            int s9=9;
            int s14=14;
            int s20=20;
            // Round 2 reads words starting at 1 and stepping by 5 mod 16: 1, 6, 11, 0 and so on.
            a=ggRound(a, b, c, d, x[i+1], s5, 0xf61e2562);
            d=ggRound(d, a, b, c, x[i+6], s9, 0xc040b340);
            c=ggRound(c, d, a, b, x[i+11], s14, 0x265e5a51);
            b=ggRound(b, c, d, a, x[i], s20, 0xe9b6c7aa);
            a=ggRound(a, b, c, d, x[i+5], s5, 0xd62f105d);
            d=ggRound(d, a, b, c, x[i+10], s9, 0x2441453);
            c=ggRound(c, d, a, b, x[i+15], s14, 0xd8a1e681);
            b=ggRound(b, c, d, a, x[i+4], s20, 0xe7d3fbc8);
            a=ggRound(a, b, c, d, x[i+9], s5, 0x21e1cde6);
            d=ggRound(d, a, b, c, x[i+14], s9, 0xc33707d6);
            c=ggRound(c, d, a, b, x[i+3], s14, 0xf4d50d87);
            b=ggRound(b, c, d, a, x[i+8], s20, 0x455a14ed);
            a=ggRound(a, b, c, d, x[i+13], s5, 0xa9e3e905);
            d=ggRound(d, a, b, c, x[i+2], s9, 0xfcefa3f8);
            c=ggRound(c, d, a, b, x[i+7], s14, 0x676f02d9);
            b=ggRound(b, c, d, a, x[i+12], s20, 0x8d2a4c8a);
            int s4=4;
            int s11=11;
            int s16=16;
            int s23=23;
            // Round 3 reads words starting at 5 and stepping by 3 mod 16.
            a=hhRound(a, b, c, d, x[i+5], s4, 0xfffa3942);
            d=hhRound(d, a, b, c, x[i+8], s11, 0x8771f681);
            c=hhRound(c, d, a, b, x[i+11], s16, 0x6d9d6122);
            b=hhRound(b, c, d, a, x[i+14], s23, 0xfde5380c);
            a=hhRound(a, b, c, d, x[i+1], s4, 0xa4beea44);
            d=hhRound(d, a, b, c, x[i+4], s11, 0x4bdecfa9);
            c=hhRound(c, d, a, b, x[i+7], s16, 0xf6bb4b60);
            b=hhRound(b, c, d, a, x[i+10], s23, 0xbebfbc70);
            a=hhRound(a, b, c, d, x[i+13], s4, 0x289b7ec6);
            d=hhRound(d, a, b, c, x[i], s11, 0xeaa127fa);
            c=hhRound(c, d, a, b, x[i+3], s16, 0xd4ef3085);
            b=hhRound(b, c, d, a, x[i+6], s23, 0x4881d05);
            a=hhRound(a, b, c, d, x[i+9], s4, 0xd9d4d039);
            d=hhRound(d, a, b, c, x[i+12], s11, 0xe6db99e5);
            c=hhRound(c, d, a, b, x[i+15], s16, 0x1fa27cf8);
            b=hhRound(b, c, d, a, x[i+2], s23, 0xc4ac5665);
            int s6=6;
            int s10=10;
            int s15=15;
            int s21=21;
            // Round 4 reads words starting at 0 and stepping by 7 mod 16.
            a=iiRound(a, b, c, d, x[i], s6, 0xf4292244);
            d=iiRound(d, a, b, c, x[i+7], s10, 0x432aff97);
            c=iiRound(c, d, a, b, x[i+14], s15, 0xab9423a7);
            b=iiRound(b, c, d, a, x[i+5], s21, 0xfc93a039);
            a=iiRound(a, b, c, d, x[i+12], s6, 0x655b59c3);
            d=iiRound(d, a, b, c, x[i+3], s10, 0x8f0ccc92);
            c=iiRound(c, d, a, b, x[i+10], s15, 0xffeff47d);
            b=iiRound(b, c, d, a, x[i+1], s21, 0x85845dd1);
            a=iiRound(a, b, c, d, x[i+8], s6, 0x6fa87e4f);
            d=iiRound(d, a, b, c, x[i+15], s10, 0xfe2ce6e0);
            c=iiRound(c, d, a, b, x[i+6], s15, 0xa3014314);
            b=iiRound(b, c, d, a, x[i+13], s21, 0x4e0811a1);
            a=iiRound(a, b, c, d, x[i+4], s6, 0xf7537e82);
            d=iiRound(d, a, b, c, x[i+11], s10, 0xbd3af235);
            c=iiRound(c, d, a, b, x[i+2], s15, 0x2ad7d2bb);
            b=iiRound(b, c, d, a, x[i+9], s21, 0xeb86d391);
            // Adding the saved values chains this block onto the next one.
            a=addUnsigned(a, a2);
            b=addUnsigned(b, b2);
            c=addUnsigned(c, c2);
            d=addUnsigned(d, d2);
        }

        // a, b, c and d in that order, 8 hex characters each.
        return new StringBuffer(String.valueOf(wordToHex(a))).append(wordToHex(b)).append(wordToHex(c)).append(wordToHex(d)).toString();
    }

}
