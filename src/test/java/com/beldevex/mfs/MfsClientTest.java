package com.beldevex.mfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldevex.common.MfsResponse;
import com.beldevex.mastercard.db.Utils;
import com.beldevex.network.HttpTransport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import wallet.WalletServer;

/**
 * The wallet client against the wallet stand-in, with arguments arranged as MfsRunner passes them.
 */
public class MfsClientTest {

    private static final String PHONE = "905551112233";
    private static final String TOKEN = "merchant-token";

    private WalletServer server;
    private MfsClient client;

    @Before
    public void setUp() throws Exception {
        server = WalletServer.start(0);
        Utils.setClientID("torlezo");
        Utils.setLanguage("tur");
        client = new MfsClient(server.baseUrl(), new HttpTransport(), "+01");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registeredCardIsListedAfterItsSmsCode() {
        // checkMasterPassEndUserInner passes the phone first and the token second.
        assertEquals("0000000000", client.checkMasterPassEndUser(PHONE, TOKEN).getCardStatus());

        MfsResponse register = client.registerCard(TOKEN, PHONE, "Ali Veli", "", "5555555555554444", "2703",
                "123", "My Card");
        assertEquals("5001", register.getResponseCode());

        // The pin screen sends its msisdn (""), the step token and the typed code.
        MfsResponse validated = client.validateTransaction("", register.getToken(), server.otp(register.getToken()));
        assertTrue(validated.getResult());

        MfsResponse cards = client.listAccounts(PHONE, TOKEN);
        assertTrue(cards.getResult());
        assertEquals(1, cards.getCards().size());
        assertEquals("My Card", cards.getCards().get(0).getCardName());
        assertEquals("0111000000", client.checkMasterPassEndUser(PHONE, TOKEN).getCardStatus());
    }
}
