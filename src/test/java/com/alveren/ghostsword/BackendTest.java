/*
 * Tests the game's backend calls against the Parse server that GameTestCase's setup points at. It
 * covers the rank list sent to the engine, the single RankList row kept for each player, a failing
 * backend, and the upload of dump files. Each test starts the game, waits for the login award,
 * then calls a GameActivity static entry and waits with await for the engine call it causes. Rows
 * from earlier runs stay on the server, so expected ranks are counted from the server at or above
 * this run's KILLED score rather than fixed.
 */
package com.alveren.ghostsword;

import static com.alveren.ghostsword.ShadowGameActivity.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseReset;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class BackendTest extends GameTestCase {
    /** Grows run by run, so that this run's players lead both lists. */
    private static final int KILLED = (int) (System.currentTimeMillis() / 1000 - 1700000000);

    /**
     * The engine log is cleared first so await returns this call's sendRankingList and not one
     * left by an earlier call in the same test; the 3 is the chapter.
     */
    private String rankList(int killed, String name) throws Exception {
        ShadowGameActivity.calls.clear();
        GameActivity.fetchRankList(killed, 3, name);
        return await("sendRankingList");
    }

    /**
     * Counts RankList rows from any run whose KilledMonster is at least killed; tests use it as
     * the expected rank for that score.
     */
    private static int rowsWithAtLeast(int killed) throws Exception {
        return ParseQuery.getQuery("RankList").whereGreaterThanOrEqualTo("KilledMonster", killed).count();
    }

    @Test
    public void rankListSavesThePlayerAndSendsBothListsAndItsRank() throws Exception {
        start();
        await("awardCrystal");
        // The engine call has the form sendRankingList(first,rank,second), whose lists join
        // name+killed+chapter entries with dashes. Padding parts[0] with dashes makes contains
        // match a whole entry only. parts[1] must equal the rows at or above the score, and
        // parts[2] holds at most 50 entries.
        String[] parts = rankList(KILLED, "Ann").replaceAll("^sendRankingList\\(|\\)$", "").split(",");
        assertEquals(3, parts.length);
        assertTrue(parts[0], ("-" + parts[0] + "-").contains("-Ann+" + KILLED + "+3-"));
        assertEquals(String.valueOf(rowsWithAtLeast(KILLED)), parts[1]);
        assertTrue(parts[2].split("-").length <= 50);
    }

    @Test
    public void secondRankListOfAPlayerUpdatesItsRowAndRank() throws Exception {
        start();
        await("awardCrystal");
        rankList(KILLED, "Bob");
        // The same player sends again with a higher score, KILLED+2, so the row must be updated in
        // place and the count for the UserId stays 1.
        String result = rankList(KILLED + 2, "Bob");
        String userServerId = settings.getString("UserServerId", "");
        ParseObject row = ParseQuery.getQuery("RankList").whereEqualTo("UserId", userServerId).find().get(0);
        assertEquals(1, ParseQuery.getQuery("RankList").whereEqualTo("UserId", userServerId).count());
        assertEquals(KILLED + 2, row.getInt("KilledMonster"));
        // After the rank comes the second list, which Bob must head, since KILLED+2 is the highest
        // score of any run so far.
        assertTrue(result, result.contains("," + rowsWithAtLeast(KILLED + 2) + ",Bob+" + (KILLED + 2) + "+3"));
    }

    @Test
    public void playerWithoutAnAwardTodayIsInThe24HourList() throws Exception {
        // One hour since the last login makes this start award nothing, yet the player must still
        // show up in the first list.
        settings.edit().putString("UserServerId", "no-award-" + KILLED).putInt("LoginCounter", 2)
                .putLong("LastLoginTimestamp", System.currentTimeMillis() - 3600 * 1000L).commit();
        start();
        await("awardCrystal");
        String result = rankList(KILLED + 1, "Cid");
        // The pattern lets Cid's entry sit anywhere in the first list: after entries ending in a
        // dash, and before a dash or the comma that ends the list.
        assertTrue(result, result.matches("sendRankingList\\((.+-)?Cid\\+" + (KILLED + 1) + "\\+3[-,].*"));
    }

    @Test
    public void empty24HourListLeavesTheFirstListEmpty() throws Exception {
        GameActivity activity = start();
        await("awardCrystal");
        rankList(KILLED, "Eve");
        // Moving the session's login time back 1000 days, 86,400,000,000 ms, leaves no row inside
        // the first list's window, while the rank still counts every row.
        activity._loginTimestamp -= 1000 * 24 * 3600 * 1000L;
        String result = rankList(KILLED, "Eve");
        assertTrue(result, result.startsWith("sendRankingList(," + rowsWithAtLeast(KILLED) + ","));
    }

    @Test
    public void backendErrorReachesTheEngine() throws Exception {
        GameActivity activity = start();
        await("awardCrystal");
        // Parse is set up again with an unknown application id on the same server, so the
        // rank-list request fails and must reach the engine as sendRankingList(error).
        ParseReset.reset();
        Parse.initialize(new Parse.Configuration.Builder(activity).applicationId("unknown")
                .server(activity.getString(R.string.parse_server)).build());
        assertEquals("sendRankingList(error)", rankList(KILLED, "Dee"));
    }

    @Test
    public void dumpFilesAreUploadedAndRemovedOtherFilesStay() throws Exception {
        GameActivity activity = start();
        await("awardCrystal");
        File dump = new File(activity.getFilesDir(), "crash-" + KILLED + ".dmp");
        File other = new File(activity.getFilesDir(), "notes.txt");
        Files.write(dump.toPath(), new byte[] {1, 2, 3});
        Files.write(other.toPath(), new byte[] {4});
        // The loop waits up to 500 × 20 ms, about 10 s, for the dump to vanish; UploadDumpService
        // deletes it only after its row has been saved.
        GameActivity.sendDumpFiles();
        for (int i = 0; i < 500 && dump.exists(); i++) {
            Thread.sleep(20);
        }
        ParseObject row = ParseQuery.getQuery("DumpFile").whereEqualTo("FileName", dump.getName()).getFirst();
        assertEquals(settings.getString("UserServerId", ""), row.getString("UserId"));
        assertArrayEquals(new byte[] {1, 2, 3}, row.getBytes("Content"));
        // The .txt file fails the .dmp name check and must stay.
        assertTrue(other.exists());
    }
}
