package com.qq.mta;

public final class R {
    private R() {
    }

    public final static class string {
        public final static int app_name = 0x7f10003d;

        private string() {
        }
    }
}
