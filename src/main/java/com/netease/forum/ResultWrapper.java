/*
 * Result2 is a mutable result holder: withError marks failure with a message and withData marks
 * success with a payload, and each returns the same object so calls can be chained.
 */
package com.netease.forum;

public class ResultWrapper {
    public static final class Result2 <T> {
        public boolean success;
        public String error;
        public T data;
        
        public Result2<T> withError(String error) {
            this.success = false;
            this.error = error;
            return this;
        }
        
        public Result2<T> withData(T data) {
            this.success = true;
            this.data = data;
            return this;
        }
    }
}
