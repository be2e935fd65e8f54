// Stand-in for the AWS SDK's DynamoDB model AttributeValue: a string (S), number (N) or string set
// (SS) value of the local cloud storage replacement.
package com.amazonaws.services.dynamodbv2.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * One attribute value; equal when S, N and SS are equal.
 */
public class AttributeValue {
    private String s;
    private String n;
    private List<String> ss;

    public AttributeValue() {
    }

    public AttributeValue(String s) {
        this.s = s;
    }

    public String getS() {
        return s;
    }

    public String getN() {
        return n;
    }

    public AttributeValue withN(String n) {
        this.n = n;
        return this;
    }

    public AttributeValue withSS(String... ss) {
        this.ss = new ArrayList<>(Arrays.asList(ss));
        return this;
    }

    public List<String> getSS() {
        return ss;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AttributeValue)) {
            return false;
        }
        AttributeValue value = (AttributeValue) other;
        return Objects.equals(s, value.s) && Objects.equals(n, value.n)
                && Objects.equals(ss, value.ss);
    }

    @Override
    public int hashCode() {
        return Objects.hash(s, n, ss);
    }
}
