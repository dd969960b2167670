package com.k3k.qp.zhuoji.mi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends AppHarness {
    @Test
    public void smoke() {
        assertEquals("com.k3k.qp.zhuoji.mi", request("{\"name\":\"Getter\",\"requestType\":113}"));
    }
}
