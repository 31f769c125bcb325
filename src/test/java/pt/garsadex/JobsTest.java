/*
 * Plays the mod end to end through a Host that runs server and client in a temporary world
 * directory. Tests join players, send governance requests, press keys, click screen labels and run
 * ticks. They then check the strings drawn on screen, the replies logged per player and the
 * TreasuryData on the server. Each test gets a new Host in start, which stop shuts down. The fund
 * and pastPolls helpers change copies of the treasury and governance and commit them together
 * through commitGovernance.
 */
package pt.garsadex;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pt.garsadex.client.GovernanceClient;
import pt.garsadex.client.GovernanceScreen;
import pt.garsadex.data.TreasuryData;
import pt.garsadex.domain.Governance;
import pt.garsadex.domain.Treasury;
import pt.garsadex.network.GovernancePackets;
import pt.garsadex.network.Net;
import pt.garsadex.service.BenefitEvents;
import pt.garsadex.service.GovernanceService;
import standin.Host;

/** Each job of the mod played through the stand-in game, as a player would. */
class JobsTest {
    /**
     * JUnit gives each test a new temporary directory, used as the world folder, so the ledger
     * file is found under it.
     */
    @TempDir
    Path world;
    Host host;

    @BeforeEach
    void start() {
        // A new Host per test, so no config, players or ledger carry over between tests.
        host = new Host(world);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Joins the strings drawn in the current frame with newlines, so one assertion can match
     * several lines of the screen in order.
     */
    String screen() {
        return String.join("\n", host.frame().strings);
    }

    /** The governance replies a player received since the log was last cleared. */
    String replies(String name) {
        // Log lines have the form "name <- reply", so the prefix selects one player's replies.
        return String.join("\n", host.log.stream().filter(line -> line.startsWith(name + " <- ")).toList());
    }

    void request(String name, String operation, String json) {
        // Acts as if the named player's client had sent a governance Request payload with this
        // operation and JSON body.
        host.request(name, GovernancePackets.Request.TYPE.id(), operation, json);
    }

    /** Past the 0.15 s window in which a player's second request is refused. */
    static void pause() {
        // 200 ms, a margin above the 150 ms window.
        LockSupport.parkNanos(200_000_000L);
    }

    TreasuryData data() {
        return TreasuryData.get(host.server);
    }

    /** Puts emeralds in the treasury, as the realm's income would. */
    void fund(long emeralds) {
        // The deposit is logged as VOTE_RETURNED, so the ledger shows it as "Poll funds returned",
        // as f7OpensTheCrownLedger checks.
        Treasury treasury = data().treasury.copy();
        treasury.addFunds(Treasury.Currency.EMERALDS, emeralds, Treasury.Kind.VOTE_RETURNED, null, "income", 0);
        data().commitGovernance(host.server, treasury, data().governance);
    }

    void openScreen() {
        host.key("vote");
        host.tick(3);
    }

    void proposeWorks(String name) {
        // Matches the default WORKS config: 32 emeralds, 3600 s sent as 3,600,000 ms, strength 25.
        // With cost 1 instead, dave gets the quote error, so these values must match the config.
        request(name, "propose", "{\"benefit\":\"WORKS\",\"cost\":32,\"duration\":3600000,\"strength\":25,\"currency\":\"EMERALDS\"}");
        host.tick(1);
    }

    @Test
    void theModLoadsItsPayloadsConfigKeysAndHooks() {
        // Reading the value back through GovernanceConfig shows the SERVER spec is registered; 3
        // lies within maxActive's range of 1 to 4.
        host.config("maxActive", "3");
        assertEquals(3, GovernanceConfig.MAX_ACTIVE.get());
        host.key("vote");
        host.key("ledger");
        host.join("alice", true);
        host.tick(1);
        // A joining player receives the governance state, with no poll open.
        assertTrue(replies("alice").contains("\"open\":false"));
    }

    @Test
    void aJoiningPlayerReceivesTheGovernanceState() {
        host.join("alice", true);
        host.join("bob", false);
        host.tick(1);
        // The second argument of join marks alice as an operator, so her client state allows
        // proposing, while bob's reply says it does not.
        assertTrue(GovernanceClient.state.get("canPropose").getAsBoolean());
        assertTrue(replies("bob").contains("\"canPropose\":false"));
    }

    @Test
    void f8OpensTheGovernanceScreen() {
        host.join("alice", true);
        openScreen();
        assertInstanceOf(GovernanceScreen.class, Minecraft.getInstance().screen);
        // With no poll open, the screen shows its text, then its button labels in draw order.
        assertTrue(screen().contains("No poll is open.\nVote\nBenefits\nHistory\nPropose\nClose"));
    }

    @Test
    void aGeneralPollIsProposedFromTheScreen() {
        host.join("alice", true);
        host.join("bob", false);
        openScreen();
        // Polls are turned off only after the screen opens, so the refusal comes back from the
        // server on Announce.
        host.config("enabled", "false");
        host.click("Propose");
        host.click("Title");
        host.type("Build a bridge");
        // An empty description stops Announce with IllegalStateException at the click.
        assertThrows(IllegalStateException.class, () -> host.click("Announce"), "a description is needed");
        host.click("Description");
        host.type("Across the river");
        host.click("Announce");
        host.tick(3);
        assertTrue(screen().contains("Polls are turned off on this server."));
        host.config("enabled", "true");
        // Waits out the throttle before Announce is clicked again.
        pause();
        host.click("Announce");
        host.tick(3);
        Governance.Proposal poll = data().governance.current();
        assertEquals("Build a bridge", poll.question());
        assertEquals("Across the river", poll.description());
        // Both players online when the poll opened are eligible.
        assertEquals(2, poll.eligible().size());
    }

    @Test
    void aBenefitPollReservesItsCost() {
        host.join("alice", true);
        fund(100);
        openScreen();
        host.click("Propose");
        host.click("Benefit poll");
        host.click(">");
        // Shows the configured WORKS defaults: strength 25, cost 32 emeralds, 3600 s shown as 1 h.
        assertTrue(screen().contains("Public works\nEveryone mines 25% faster.\nCost 32 emeralds for 1 h"));
        host.click("Announce");
        host.tick(2);
        assertEquals(Governance.Benefit.WORKS, data().governance.current().offer().benefit());
        // 100 - 32 = 68: the cost leaves the treasury when the poll opens, and the newest history
        // entry is VOTE_RESERVED.
        assertEquals(68, data().treasury.balance(Treasury.Currency.EMERALDS));
        assertEquals(Treasury.Kind.VOTE_RESERVED, data().treasury.snapshot().history().getFirst().kind());
    }

    @Test
    void votesAreSecretReplaceableAndOnlyForThoseOnlineAtTheStart() {
        host.join("alice", true);
        ServerPlayer bob = host.join("bob", false);
        request("alice", "propose", "{\"title\":\"Bridge\",\"description\":\"Across\"}");
        host.tick(1);
        String id = data().governance.current().id().toString();
        // carol joins after the poll opened, so she is not among its eligible voters.
        host.join("carol", false);
        request("bob", "vote", "{\"id\":\"" + id + "\",\"yes\":true}");
        request("carol", "vote", "{\"id\":\"" + id + "\",\"yes\":true}");
        host.tick(1);
        pause();
        // After the throttle, bob's second vote replaces his first.
        request("bob", "vote", "{\"id\":\"" + id + "\",\"yes\":false}");
        host.tick(2);
        // Only bob's ballot is stored, with his latest choice; carol's vote was refused.
        assertEquals(Map.of(bob.getUUID(), false), data().governance.current().ballots());
        assertTrue(replies("carol").contains("realm.treasury.error.ineligible"));
        // Others see how many voted, never how.
        assertTrue(replies("alice").contains("\"participation\":1"));
        assertFalse(replies("alice").contains("ownVote"));
    }

    @Test
    void theBannerAnnouncesANewPollThenShrinks() throws InterruptedException {
        host.join("alice", true);
        request("alice", "propose", "{\"title\":\"Bridge\",\"description\":\"Across the river\"}");
        host.tick(2);
        assertTrue(screen().matches("Realm poll\n4:5\\d\nBridge\nAcross the river\nPress F8 to vote"));
        // Twelve real seconds outlast the full banner, and the default 300 s countdown drops from
        // 4:5x to 4:4x.
        Thread.sleep(12_000);
        assertTrue(screen().matches("Realm poll\n4:4\\d"), "then only the title and the countdown");
        openScreen();
        host.click("Close");
        assertEquals("", screen(), "closing the screen dismisses the banner");
        // After logging out and back in, the open poll counts as unseen again.
        host.leave("alice");
        host.join("alice", true);
        host.tick(1);
        assertTrue(screen().contains("Bridge"), "after a new login the open poll counts as new");
    }

    @Test
    void pollsSettleOnTheServerTick() {
        host.join("alice", true);
        host.join("bob", false);
        fund(100);
        // One-second voting and no cooldown let the second poll open as soon as the first closes.
        host.config("votingSeconds", "1");
        host.config("cooldownSeconds", "0");
        proposeWorks("alice");
        // Only bob votes; 1 of 2 eligible voters meets the default 50% quorum, and his yes
        // approves the poll.
        request("bob", "vote", "{\"id\":\"" + data().governance.current().id() + "\",\"yes\":true}");
        host.tick(1);
        host.waitSeconds(2);
        assertEquals(Governance.Outcome.APPROVED, data().governance.history().getFirst().outcome());
        assertEquals(25, data().governance.strength(Governance.Benefit.WORKS, GovernanceService.now(host.server)));
        // This FEAST poll gets no votes, so it closes without quorum and its 32 emeralds come
        // back: 100 - 32 spent on WORKS - 32 + 32 = 68.
        request("alice", "propose", "{\"benefit\":\"FEAST\",\"cost\":32,\"duration\":3600000,\"strength\":20,\"currency\":\"EMERALDS\"}");
        host.waitSeconds(2);
        assertEquals(Governance.Outcome.NO_QUORUM, data().governance.history().getFirst().outcome());
        assertEquals(68, data().treasury.balance(Treasury.Currency.EMERALDS));
        assertEquals(Treasury.Kind.VOTE_RETURNED, data().treasury.snapshot().history().getFirst().kind());
        // With nothing changing, every player still gets the full state every 200 ticks.
        host.tick(199 - host.server.getTickCount() % 200);
        host.log.clear();
        host.tick(1);
        assertEquals("", replies("bob"));
        host.tick(1);
        assertTrue(replies("bob").contains("\"open\":false"));
    }

    @Test
    void anOperatorCancelsAndTheCostIsReturned() {
        host.join("alice", true);
        host.join("bob", false);
        fund(100);
        proposeWorks("alice");
        // bob is not an operator, so his cancel gets the authority error.
        request("bob", "cancel", "{\"id\":\"" + data().governance.current().id() + "\"}");
        openScreen();
        assertTrue(replies("bob").contains("realm.treasury.error.authority"));
        pause();
        // alice cancels from the screen once the throttle has passed.
        host.click("Cancel poll");
        host.tick(2);
        assertEquals(Governance.Outcome.ADMIN_CANCELLED, data().governance.history().getFirst().outcome());
        // The reserved 32 emeralds come back, restoring 100.
        assertEquals(100, data().treasury.balance(Treasury.Currency.EMERALDS));
    }

    /** Governance as it stands after polls that closed in the past: one approved per benefit, then cancelled ones. */
    void pastPolls(int cancelled) {
        UUID alice = host.join("alice", true).getUUID();
        fund(10);
        Governance g = data().governance.copy();
        Treasury treasury = data().treasury.copy();
        // Starts 100 s in the past, so each one-hour benefit is still running with about 58
        // minutes left.
        long at = GovernanceService.now(host.server) - 100_000;
        for (Governance.Benefit benefit : Governance.Benefit.values()) {
            // Each benefit poll costs 1 emerald, paid from the 10 added above, and alice is the
            // only eligible voter.
            UUID id = g.propose(treasury, alice, "alice", "Fund " + benefit, "", new Governance.Offer(benefit,
                    Treasury.Currency.EMERALDS, 1, 3_600_000, 50), Set.of(alice), 50, 4, 1_000, 0, at);
            g.vote(id, alice, true, at);
            // at moves 1 s per poll before advance settles it, so each closed poll has its own
            // time.
            g.advance(treasury, at += 1_000);
        }
        for (int i = 0; i < cancelled; i++) {
            g.propose(treasury, alice, "alice", "Poll " + i, i == 0 ? "Why not" : "", null, Set.of(alice), 50, 4, 1_000, 0, at);
            // Cancelled at once; only the first carries a description, which the History tab shows
            // on Read.
            g.cancel(treasury, alice, at += 1);
        }
        data().commitGovernance(host.server, treasury, g);
    }

    @Test
    void theBenefitsAndHistoryTabs() {
        pastPolls(1);
        openScreen();
        host.click("Benefits");
        // "Ends in 58:" follows from the hour that began about 100 s before now.
        assertTrue(screen().contains("Harvest\nEnds in 58:"));
        host.click("History");
        // History is newest first, so the cancelled poll leads and > pages back to the approved
        // ones.
        assertTrue(screen().contains("Poll 0\nCancelled by an admin\nYes 0, no 0, of 1"));
        host.click(">");
        assertTrue(screen().contains("Fund HARVEST\nApproved\nYes 1, no 0, of 1"));
        host.click("<");
        host.click("Read");
        assertTrue(screen().contains("Poll 0\nCancelled by an admin"));
        assertTrue(screen().contains("Why not"));
        host.click("Back");
        assertTrue(screen().contains("Read"));
    }

    @Test
    void activeBenefitsChangeThePlayersWorld() {
        pastPolls(0);
        ServerPlayer alice = host.player("alice");
        request("alice", "query", "{}");
        host.tick(2);
        // All benefits run at strength 50, so break speed rises by half: 1 × 1.5 = 1.5.
        assertEquals(1.5f, NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(alice, 1f)).getNewSpeed());
        // The client player shows the same 1.5 once the query reply has arrived.
        assertEquals(1.5f, NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(Minecraft.getInstance().player, 1f)).getNewSpeed());
        // At strength 50, an XP gain of 4 becomes 6.
        assertEquals(6, NeoForge.EVENT_BUS.post(new PlayerXpEvent.XpChange(alice, 4)).getAmount());
        // At strength 50, the exhaustion that PlayerMixin passes in is halved.
        assertEquals(0.5f, BenefitEvents.exhaustion(alice, 1f));
        int grown = 0;
        // Growth is random, so about half of 1000 attempts should grow at 50%, and the 400 to 600
        // band allows for chance.
        for (int i = 0; i < 1000; i++) {
            var event = NeoForge.EVENT_BUS.post(new CropGrowEvent.Pre(host.server.overworld(), new BlockState(new CropBlock(), 0)));
            if (event.getResult() == CropGrowEvent.Pre.Result.GROW) grown++;
        }
        assertTrue(grown > 400 && grown < 600, grown + " of 1000 crops grew");
        // A crop built with state 7 stays at DEFAULT, with no forced growth.
        assertEquals(CropGrowEvent.Pre.Result.DEFAULT, NeoForge.EVENT_BUS.post(
                new CropGrowEvent.Pre(host.server.overworld(), new BlockState(new CropBlock(), 7))).getResult());
        // Creative players get no break-speed bonus.
        alice.creative = true;
        assertEquals(1f, NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(alice, 1f)).getNewSpeed());
    }

    @Test
    void theLedgerFileIsWrittenAtOnceAndReadBackAfterARestart() throws Exception {
        host.join("alice", true);
        request("alice", "propose", "{\"title\":\"Bridge\",\"description\":\"Across\"}");
        host.tick(1);
        Path file = world.resolve("data/crown_ledger.dat");
        // The file is written as soon as the poll opens, in format version 8.
        assertEquals(8, NbtIo.readCompressed(file).getCompound("data").getInt("version"));
        UUID id = data().governance.current().id();
        host.restart();
        assertEquals(id, data().governance.current().id());
        // An older format loads and is written back as the newest.
        CompoundTag old = new TreasuryData().save(new CompoundTag(), null);
        old.putInt("version", 5);
        CompoundTag root = new CompoundTag();
        root.put("data", old);
        NbtIo.writeCompressed(NbtUtils.addCurrentDataVersion(root), file);
        host.restart();
        host.join("alice", true);
        // The restart after a join saves again, now in version 8.
        host.restart();
        assertEquals(8, NbtIo.readCompressed(file).getCompound("data").getInt("version"));
        // A file that cannot be read stops the load and stays as it was.
        Files.write(file, new byte[]{1, 2, 3});
        host.restart();
        // The load fails within the first ticks.
        assertThrows(IllegalStateException.class, () -> host.tick(20));
        host.restart();
        // The restart after the failed load leaves the unreadable file as it was.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file));
    }

    @Test
    void f7OpensTheCrownLedger() {
        host.join("alice", true);
        fund(500);
        host.key("ledger");
        host.tick(3);
        // The 500 funded emeralds, 0 in the other currency shown with two decimals, and the
        // funding entry labelled as returned poll funds.
        assertTrue(screen().contains("Crown ledger\nBalance: 500 emeralds\nBalance: 0.00 €\nPoll funds returned: 500 emeralds"));
        // deposit is not a supported operation; the reply is still the ledger view, carrying the
        // invalid message.
        Net.send("deposit", new JsonObject());
        host.tick(2);
        assertTrue(screen().contains("That request is not valid."));
    }

    @Test
    void logoutDropsAPlayersThrottle() {
        host.join("alice", true);
        host.join("bob", false);
        request("bob", "query", "{}");
        host.tick(1);
        host.leave("bob");
        host.join("bob", false);
        host.log.clear();
        request("bob", "query", "{}");
        host.tick(2);
        // The new login starts with no throttle, so this query right after the last one is
        // answered.
        assertTrue(replies("bob").contains("\"open\":true"), "a fresh login may query at once");
    }

    @Test
    void requestErrorsReachThePlayerAsKeys() {
        // Everyone except bob joins as an operator.
        for (String name : List.of("alice", "bob", "carol", "dave", "erin", "frank")) host.join(name, !name.equals("bob"));
        host.player("erin").spectator = true;
        request("bob", "propose", "{\"title\":\"Bridge\",\"description\":\"Across\"}");
        // A title given as a number makes the request invalid.
        request("carol", "propose", "{\"title\":5,\"description\":\"Across\"}");
        // A cost of 1 does not match the configured 32 emeralds, so the quote is refused.
        request("dave", "propose", "{\"benefit\":\"WORKS\",\"cost\":1,\"duration\":3600000,\"strength\":25,\"currency\":\"EMERALDS\"}");
        request("erin", "query", "{}");
        // frank asks for 32 emeralds from an empty treasury, so he gets the funds error.
        proposeWorks("frank");
        request("alice", "query", "{}");
        // alice's second query and both of her votes fall inside the throttle window; only one
        // state reply arrives, and the rest get the rate error.
        request("alice", "query", "{}");
        request("alice", "vote", "{\"id\":\"x\",\"yes\":true}");
        request("alice", "vote", "{\"id\":\"x\",\"yes\":true}");
        host.tick(2);
        assertTrue(replies("bob").contains("realm.treasury.error.authority"));
        assertTrue(replies("carol").contains("realm.treasury.error.invalid"));
        assertTrue(replies("dave").contains("realm.treasury.error.quote"));
        assertTrue(replies("erin").contains("realm.treasury.error.ineligible"));
        assertTrue(replies("frank").contains("realm.treasury.error.funds"));
        assertEquals(1, replies("alice").lines().filter(line -> line.contains("\"open\":true")).count(), "a second query in 0.5 s goes unanswered");
        assertTrue(replies("alice").contains("realm.treasury.error.rate"));
        // The treasury's manager may propose without being an operator.
        Treasury.Snapshot s = data().treasury.snapshot();
        // Rebuilds the treasury with bob as standaloneManager, keeps everything else and commits
        // it with the unchanged governance.
        data().commitGovernance(host.server, new Treasury(new Treasury.Snapshot(s.policy(), s.balances(), s.claims(), s.taxDue(),
                s.activity(), s.history(), s.pending(), 0, 0, host.player("bob").getUUID())), data().governance);
        pause();
        // bob now passes the authority check, and a blank description gets its own error.
        request("bob", "propose", "{\"title\":\"Bridge\",\"description\":\" \"}");
        host.tick(2);
        assertTrue(replies("bob").contains("realm.treasury.error.description_required"));
    }
}
