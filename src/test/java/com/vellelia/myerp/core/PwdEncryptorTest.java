package com.vellelia.myerp.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.common.midproxy.Env;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The login sends PwdEncryptor's text of the password; the middle tier compares it with GP_OPERATOR.PASSWORD. */
class PwdEncryptorTest {

    @Test
    void shippedOperatorPasswordIsWhatTheLoginSends() throws Throwable {
        String sql = new String(Files.readAllBytes(Paths.get("src/main/sql/myerp-init.sql")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("'ADMINISTRATOR'.*?'([0-9A-F]{48})'", Pattern.DOTALL).matcher(sql);
        assertTrue(m.find());
        Env env = new Env();
        env.setPWDType(0); // LogInUI.ini [PWD] PwdType=0
        assertEquals(m.group(1), PwdEncryptor.encryptPWD("test", env));
        assertNotEquals(m.group(1), PwdEncryptor.encryptPWD("tesT", env));
        env.setPWDType(1);
        assertNotEquals(m.group(1), PwdEncryptor.encryptPWD("test", env));
    }
}
