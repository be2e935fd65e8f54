// Stand-in for the AWS SDK's DynamoDB model AttributeValue: a string (S), number (N) or string set
// (SS) value of the local cloud storage replacement.
package com.a.k.a.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * One attribute value; equal when S, N and SS are equal.
 */
public class b {
    private String s;
    private String n;
    private List<String> ss;

    public b() {
    }

    public b(String s) {
        this.s = s;
    }

    /** getS */
    public String a() {
        return s;
    }

    /** getN */
    public String b() {
        return n;
    }

    /** withN */
    public b c(String n) {
        this.n = n;
        return this;
    }

    /** withSS */
    public b a(String... ss) {
        this.ss = new ArrayList<>(Arrays.asList(ss));
        return this;
    }

    public List<String> getSS() {
        return ss;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof b)) {
            return false;
        }
        b value = (b) other;
        return Objects.equals(s, value.s) && Objects.equals(n, value.n)
                && Objects.equals(ss, value.ss);
    }

    @Override
    public int hashCode() {
        return Objects.hash(s, n, ss);
    }
}
