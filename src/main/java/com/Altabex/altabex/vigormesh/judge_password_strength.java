/*
 * Rates a password by how many of four character classes it uses: digits, ASCII uppercase, ASCII
 * lowercase, and everything else, including accented letters. Each character sets one bit in a
 * mask, and the set bits are then counted, giving a strength from 0 to 4.
 */
package com.Altabex.altabex.vigormesh;

public class judge_password_strength {
    public judge_password_strength(){

    }
    public int judge_password(String password){
        int strength = 0;
        char[] pwd_ch = password.toCharArray();
        //Mask bit meaning： 1-numuric 2-uppercase 4-lowercase 8-other-char
        int mask = 0;
        // For example, "abc123" sets 4|1 = 5, which is two bits, so strength 2. An empty password
        // gives 0, and a null one throws NullPointerException at toCharArray.
        for(int i=0; i < password.length(); i++){
            mask |= char_mode(pwd_ch[i]);
        }
        //number of 1 in mask reperesnts the password strength
        strength = bitTotal(mask);
        return strength;
    }
    public int bitTotal(int mask){
        int num = 0;
        for(int i=0; i < 4; i++){
            if((mask & 1) != 0) num++;
            mask >>>= 1;
        }
        return num;
    }
    public int char_mode(char ch){
        // 1-numaric
        if (ch >= '0' && ch <= '9')
            return 1;
        // 2-uppercase
        if (ch >= 'A' && ch <= 'Z')
            return 2;
        // 4-lowercase
        if (ch >= 'a' && ch <= 'z')
            return 4;
        // 8 other-char
        return 8;
    }
}
