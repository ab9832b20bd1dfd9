package com.pro.backups.home;

import com.pro.backups.AppTestBase;

import org.junit.Before;

/** Shared start of the Home tests: a fresh logged-in user and session state. */
public abstract class HomeTestSupport extends AppTestBase {

    @Before
    public void freshSession() throws Exception {
        phone = registerAndLogin();
    }
}
