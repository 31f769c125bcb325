/*
 * Shows a treasury governance panel built from one JSON state object, with tabs for the open poll,
 * active benefits, past results and, when canPropose is set, a proposal form. init lays out the
 * buttons and fields for the current tab, and rebuildWidgets re-runs it after every tab, page or
 * selection change; render then paints text and panels underneath those widgets. Actions leave
 * through send, which sets waiting to disable controls until accept delivers a new state or tick
 * gives up after six seconds. Typed title and description text is copied out by capture before
 * each rebuild so it survives the widgets being recreated.
 */
package pt.garsadex.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class GovernanceScreen extends Screen {
    /**
     * Latest state object, replaced whole by accept; every tab reads its data from here, and
     * missing keys are treated as empty, false or zero.
     */
    private JsonObject state;
    /**
     * One of vote, benefits, history or propose; any other value falls to renderHistory in
     * render's switch.
     */
    private String tab = "vote";
    private EditBox question;
    /**
     * Holds the title text between rebuilds, because init always creates a fresh question box
     * seeded from it.
     */
    private String draft = "";
    /**
     * Kept across rebuilds and recreated only when its size changes, so its cursor and scroll
     * position survive.
     */
    private MultiLineEditBox description;
    private String draftDescription = "";
    private DescriptionBox descriptionView;
    /**
     * Holds the Announce button from the most recent layout of the propose tab; updateAnnouncement
     * adjusts it whenever it is set.
     */
    private TreasuryArt.Button announce;
    /**
     * A history entry being read; while non-null the history tab shows that entry in place of the
     * list.
     */
    private JsonObject detail;
    /**
     * True for a free-text question, false for a benefit picked from offers.
     */
    private boolean general = true;
    /**
     * Set by send and cleared by accept or by the tick timeout; while set, nearly every control is
     * inactive.
     */
    private boolean waiting;
    private long sentAt;
    /**
     * Panel geometry computed in init; top is where tab content starts, 67 pixels below the
     * panel's top edge.
     */
    private int x, y, w, h, top;
    /**
     * Zero-based page of the benefits or history list, reset to 0 whenever a tab button is
     * pressed.
     */
    private int page;
    /**
     * Index into offers, wrapped back into range by init, so previous from the first offer lands
     * on the last.
     */
    private int selected;

    public GovernanceScreen(JsonObject state) {
        super(Component.literal("Realm Treasury"));
        this.state = state;
    }

    private static Component t(String key, Object... args) {
        return GovernanceClient.tr(key, args);
    }

    /**
     * False when the key is missing or JSON null, so an absent flag always means no.
     */
    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /**
     * A missing key reads as 0, so for example a state without nextProposalAt never blocks
     * Announce on time.
     */
    private static long n(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    /**
     * Returns an empty array for a missing key, which lets callers loop and test isEmpty without
     * null checks.
     */
    private JsonArray list(String key) {
        return state.has(key) ? state.getAsJsonArray(key) : new JsonArray();
    }

    /**
     * Must run before widgets are dropped, since the title box is rebuilt from draft and a new
     * description box from draftDescription.
     */
    private void capture() {
        if (question != null) draft = question.getValue();
        if (description != null) draftDescription = description.getValue();
    }

    /**
     * Focus and cursor are read before rebuilding because rebuildWidgets replaces the title box;
     * they are restored onto the new one afterwards.
     */
    public void accept(JsonObject data) {
        boolean titleFocused = question != null && question.isFocused();
        boolean descriptionFocused = description != null && description.isFocused();
        int cursor = question == null ? 0 : question.getCursorPosition();
        capture();
        state = data;
        waiting = false;
        // If proposing is no longer allowed, the propose tab button disappears, so the screen
        // falls back to the vote tab.
        if (!flag(state, "canPropose") && tab.equals("propose")) tab = "vote";
        rebuildWidgets();
        if (titleFocused && question != null) {
            setFocused(question);
            // The cursor is clamped to the new text length, e.g. a cursor at 10 with a 6-character
            // value ends at 6.
            question.setCursorPosition(Math.min(cursor, question.getValue().length()));
        } else if (descriptionFocused && tab.equals("propose") && general) {
            setFocused(description);
        }
    }

    @Override
    protected void init() {
        // Saves typed text before question is nulled; later tabs that create no title box leave it
        // null for updateAnnouncement and accept.
        capture();
        question = null;
        // The panel is at most 650 by 400 and keeps an 8-pixel margin on each side of smaller
        // windows.
        w = Math.min(650, width - 16);
        h = Math.min(400, height - 16);
        x = (width - w) / 2;
        y = (height - h) / 2;
        top = y + 67;
        String[] tabs = flag(state, "canPropose")
            ? new String[]{"vote", "benefits", "history", "propose"}
            : new String[]{"vote", "benefits", "history"};
        // Tab width example: w 650 with four tabs gives 626/4 = 156, so buttons are 153 wide on a
        // 157-pixel pitch.
        int tw = (w - 24) / tabs.length;
        for (int i = 0; i < tabs.length; i++) {
            String key = tabs[i];
            button(x + 10 + i * (tw + 1), y + 35, tw - 3, "tab." + key, () -> {
                tab = key;
                page = 0;
                detail = null;
                rebuildWidgets();
            }).active = !tab.equals(key) && !waiting;
        }
        button(x + 10, y + h - 31, 82, "close", this::onClose);
        if (tab.equals("vote") && state.has("poll")) {
            JsonObject poll = state.getAsJsonObject("poll");
            // Vote button width, e.g. w 650 gives 526/2 = 263, capped at 150.
            int bw = Math.min(150, (w - 124) / 2);
            TreasuryArt.Button yes = button(x + w - 2 * bw - 18, y + h - 31, bw, "vote.yes", () -> vote(true));
            TreasuryArt.Button no = button(x + w - bw - 10, y + h - 31, bw, "vote.no", () -> vote(false));
            yes.active = no.active = flag(poll, "canVote") && !waiting;
            yes.setTooltip(Tooltip.create(t("vote.secret")));
            no.setTooltip(Tooltip.create(t("vote.secret")));
            // On short panels the description box starts higher and repeats the question at its
            // top.
            if (!description(poll).isBlank()) readDescription(poll, top + (h < 300 ? 98 : 115), h < 300);
            // Only the button matching the recorded vote is relabelled.
            if (poll.has("ownVote")) {
                if (flag(poll, "ownVote")) yes.setMessage(t("vote.registered_yes"));
                else no.setMessage(t("vote.registered_no"));
            }
            // Cancel appears only for admins on panels at least 560 wide; e.g. w 650 and bw 150
            // leave 650 - 300 - 126 = 224, capped at 142.
            if (flag(state, "admin") && w >= 560) {
                button(x + 100, y + h - 31, Math.min(142, w - 2 * bw - 126), "cancel_vote", () -> {
                    JsonObject payload = new JsonObject();
                    // The poll object is captured at layout time, so the cancel request carries
                    // the id shown when the button was built.
                    payload.add("id", poll.get("id"));
                    send("cancel", payload);
                }).active = !waiting;
            }
        } else if (tab.equals("propose")) {
            int fw = (w - 30) / 2;
            button(x + 12, top, fw, "type.general", () -> {
                general = true;
                rebuildWidgets();
            }).active = !general && !waiting;
            button(x + 18 + fw, top, fw, "type.benefit", () -> {
                general = false;
                rebuildWidgets();
            }).active = general && !waiting;
            if (general) {
                question = new EditBox(font, x + 12, top + 39, w - 24, 18, t("question"));
                question.setMaxLength(120);
                question.setValue(draft);
                addRenderableWidget(question);
                question.setResponder(value -> updateAnnouncement());
                // Description height fills the rest of the panel, e.g. h 400 gives 187, never
                // below 25.
                int dh = Math.max(25, h - 213);
                // A box of matching size is only moved, keeping what the player typed and where
                // they were; otherwise a new one is seeded from draftDescription.
                if (description != null && description.getWidth() == w - 24 && description.getHeight() == dh) {
                    description.setX(x + 12);
                    description.setY(top + 75);
                } else {
                    description = new MultiLineEditBox(font, x + 12, top + 75, w - 24, dh,
                        t("description_hint"), t("poll_description"));
                    description.setCharacterLimit(1000);
                    description.setValue(draftDescription);
                    description.setValueListener(value -> updateAnnouncement());
                }
                addRenderableWidget(description);
            } else if (!list("offers").isEmpty()) {
                // floorMod wraps both ways: with 3 offers, -1 becomes 2 and 3 becomes 0, which
                // keeps the indices used by propose and renderPropose valid.
                selected = Math.floorMod(selected, list("offers").size());
                button(x + w - 88, top + 28, 36, "previous", () -> {
                    selected--;
                    rebuildWidgets();
                });
                button(x + w - 48, top + 28, 36, "next", () -> {
                    selected++;
                    rebuildWidgets();
                });
            }
            announce = button(x + w - 160, y + h - 31, 148, "announce", this::propose);
            // Sets the new Announce button's enabled state immediately, before the next tick.
            updateAnnouncement();
        } else if (tab.equals("history") || tab.equals("benefits")) {
            if (tab.equals("history") && detail != null) {
                button(x + w - 100, y + h - 31, 88, "back", () -> {
                    detail = null;
                    rebuildWidgets();
                });
                readDescription(detail, top + 104, h < 300);
            } else {
                int total = tab.equals("history") ? list("history").size() : list("active").size();
                // Rows per page, e.g. h 400 gives 288/60 = 4; at least one row even on tiny
                // panels.
                int rows = Math.max(1, (h - 112) / 60);
                TreasuryArt.Button prev = button(x + w - 166, y + h - 31, 74, "previous", () -> {
                    page--;
                    rebuildWidgets();
                });
                prev.active = !waiting && page > 0;
                TreasuryArt.Button next = button(x + w - 88, y + h - 31, 78, "next", () -> {
                    page++;
                    rebuildWidgets();
                });
                // Next stays enabled while items lie beyond this page, e.g. page 0, 4 rows, 5
                // entries: 4 < 5.
                next.active = !waiting && (page + 1) * rows < total;
                if (tab.equals("history")) {
                    for (int i = 0; i < rows && page * rows + i < total; i++) {
                        JsonObject entry = list("history").get(page * rows + i).getAsJsonObject();
                        // Each Read button captures its own entry, so pressing it opens that row's
                        // detail.
                        button(x + w - 82, top + i * 60 + 16, 68, "read", () -> {
                            detail = entry;
                            rebuildWidgets();
                        });
                    }
                }
            }
        }
    }

    /**
     * Enables Announce only when not waiting, with no open poll, no pending refund, the cooldown
     * passed, and either both text fields non-blank or at least one offer. Called from init, from
     * both text listeners and from every tick.
     */
    private void updateAnnouncement() {
        if (announce != null) {
            announce.active = !waiting
                && !state.has("poll")
                && !flag(state, "refundPending")
                && GovernanceClient.time() >= n(state, "nextProposalAt")
                && (general
                    ? question != null && description != null
                        && !question.getValue().isBlank() && !description.getValue().isBlank()
                    : !list("offers").isEmpty());
        }
    }

    private TreasuryArt.Button button(int bx, int by, int bw, String key, Runnable action) {
        // Buttons are registered as renderable widgets, so rebuildWidgets clears them along with
        // the rest of the layout.
        return addRenderableWidget(new TreasuryArt.Button(bx, by, bw, t(key), action));
    }

    private void send(String action, JsonObject payload) {
        // A second request while one is pending is dropped.
        if (waiting) return;
        waiting = true;
        sentAt = System.nanoTime();
        GovernanceClient.request(action, payload);
        // Rebuilds so every control immediately shows the disabled waiting state.
        rebuildWidgets();
    }

    private void vote(boolean yes) {
        JsonObject p = new JsonObject();
        p.addProperty("id", state.getAsJsonObject("poll").get("id").getAsString());
        p.addProperty("yes", yes);
        send("vote", p);
    }

    /**
     * In general mode the text is captured fresh; in benefit mode the selected offer's fields are
     * copied, with durationMillis sent under the key duration.
     */
    private void propose() {
        JsonObject request = new JsonObject();
        if (general) {
            capture();
            request.addProperty("title", draft);
            request.addProperty("description", draftDescription);
        } else {
            if (list("offers").isEmpty()) return;
            JsonObject o = list("offers").get(selected).getAsJsonObject();
            request.addProperty("benefit", o.get("benefit").getAsString());
            request.add("cost", o.get("cost"));
            request.add("duration", o.get("durationMillis"));
            request.add("strength", o.get("strength"));
            request.add("currency", o.get("currency"));
        }
        send("propose", request);
    }

    private static String description(JsonObject entry) {
        return entry.has("description") && !entry.get("description").isJsonNull()
            ? entry.get("description").getAsString() : "";
    }

    private void readDescription(JsonObject entry, int by, boolean includeTitle) {
        String text = description(entry);
        if (text.isBlank()) text = t("description_empty").getString();
        if (includeTitle) text = GovernanceClient.question(entry) + "\n\n" + text;
        // Box height runs to 43 pixels above the panel bottom, e.g. y 50, h 400 and by 232 give
        // 450 - 43 - 232 = 175.
        int height = Math.max(14, y + h - 43 - by);
        // The existing view is reused when text and size match, so its scroll position survives a
        // rebuild.
        if (descriptionView != null && descriptionView.getValue().equals(text)
                && descriptionView.getWidth() == w - 44 && descriptionView.getHeight() == height) {
            descriptionView.setX(x + 22);
            descriptionView.setY(by);
        } else {
            descriptionView = new DescriptionBox(x + 22, by, w - 44, height, text);
        }
        addRenderableWidget(descriptionView);
    }

    /**
     * CHRONICLES amounts are read as hundredths, so 12345 becomes 123.45 €; any other currency
     * uses the emeralds translation.
     */
    static String money(long value, String currency) {
        return currency.equals("CHRONICLES")
            ? BigDecimal.valueOf(value, 2).toPlainString() + " €"
            : t("emeralds", value).getString();
    }

    private void line(GuiGraphics g, Component text, int px, int py, int width, int color) {
        // Text is cut to the width rather than wrapped.
        g.drawString(font, font.plainSubstrByWidth(text.getString(), width), px, py, color, false);
    }

    private void wrap(GuiGraphics g, Component text, int px, int py, int width, int lines, int color) {
        List<FormattedCharSequence> wrapped = font.split(text, width);
        // Lines are 11 pixels apart, and wrapped lines beyond the limit are dropped.
        for (int i = 0; i < Math.min(lines, wrapped.size()); i++) {
            g.drawString(font, wrapped.get(i), px, py + i * 11, color, false);
        }
    }

    private Component benefit(JsonObject o) {
        return t("benefit." + o.get("benefit").getAsString().toLowerCase(Locale.ROOT));
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // Dims the whole window itself; renderBackground is empty, so this fill is the only
        // backdrop.
        g.fill(0, 0, width, height, 0xB509100C);
        g.fill(x + 4, y + 5, x + w + 4, y + h + 5, 0x55180E07);
        TreasuryArt.frame(g, x, y, w, h, TreasuryArt.PAPER, TreasuryArt.GOLD);
        TreasuryArt.frame(g, x + 4, y + 4, w - 8, 25, 0xFF2D3C31, 0xFF4C6145);
        TreasuryArt.seal(g, x + 20, y + 16, 9);
        line(g, title, x + 38, y + 12, w - 66, 0xFFF5D89A);
        g.fill(x + 8, y + 60, x + w - 8, y + 61, 0xFFBDA16B);

        switch (tab) {
            case "vote" -> renderVote(g);
            case "propose" -> renderPropose(g);
            case "benefits" -> renderBenefits(g);
            default -> renderHistory(g);
        }
        // The message is treated as a translation key and shown in red along the panel's bottom
        // edge.
        String message = state.has("message") ? state.get("message").getAsString() : "";
        if (!message.isBlank()) {
            line(g, Component.translatable(message), x + 12, y + h - 10, w - 24, 0xFF8A4134);
        }
        // Widgets are drawn last so buttons and fields sit on top of the painted panel.
        super.render(g, mx, my, partial);
    }

    private void renderVote(GuiGraphics g) {
        if (!state.has("poll")) {
            TreasuryArt.seal(g, x + w / 2, top + 32, 18);
            wrap(g, t("vote.empty"), x + 20, top + 62, w - 40, 2, TreasuryArt.MUTED);
            return;
        }
        JsonObject p = state.getAsJsonObject("poll");
        TreasuryArt.frame(g, x + 10, top, w - 20, h - 108, 0xFFF2E6C9, 0xFFC6AB74);
        wrap(g, Component.literal(GovernanceClient.question(p)), x + 22, top + 11, w - 44,
            h < 300 ? 2 : 3, TreasuryArt.INK);
        // On short panels the question wraps to two lines instead of three, so the following lines
        // move up 11 pixels.
        int shift = h < 300 ? -11 : 0;
        line(g, t("vote.author", p.get("author").getAsString()), x + 22, top + 48 + shift, w - 44, TreasuryArt.MUTED);
        if (p.has("offer")) {
            JsonObject o = p.getAsJsonObject("offer");
            line(g, t("vote.cost", money(n(o, "cost"), o.get("currency").getAsString()),
                GovernanceClient.duration(n(o, "durationMillis"))), x + 22, top + 64 + shift, w - 44, TreasuryArt.INK);
        } else {
            line(g, t("vote.consultation"), x + 22, top + 64 + shift, w - 44, TreasuryArt.INK);
        }
        line(g, t("vote.participation", n(p, "participation"), n(p, "electorate"), n(p, "minimumVotes")),
            x + 22, top + 80 + shift, w - 44, TreasuryArt.MUTED);
        line(g, t("vote.remaining", GovernanceClient.duration(n(p, "deadline") - GovernanceClient.time())),
            x + 22, top + 95 + shift, w - 44, TreasuryArt.INK);
        // The secret-ballot note and vote status only fit on tall panels when no description box
        // occupies that space.
        if (h >= 300 && description(p).isBlank()) {
            wrap(g, t("vote.secret"), x + 22, top + 122, w - 44, 2, TreasuryArt.MUTED);
            if (p.has("ownVote")) {
                line(g, t(flag(p, "ownVote") ? "vote.registered_yes" : "vote.registered_no"),
                    x + 22, top + 158, w - 44, 0xFF355C40);
            } else if (!flag(p, "canVote")) {
                wrap(g, t("vote.ineligible"), x + 22, top + 158, w - 44, 2, TreasuryArt.MUTED);
            }
        }
    }

    private void renderPropose(GuiGraphics g) {
        if (general) {
            line(g, t("question"), x + 12, top + 27, w - 24, TreasuryArt.INK);
            line(g, t("poll_description"), x + 12, top + 63, w - 24, TreasuryArt.INK);
            if (h >= 300) wrap(g, t("general.hint"), x + 12, y + h - 56, w - 24, 2, TreasuryArt.MUTED);
        } else if (!list("offers").isEmpty()) {
            JsonObject o = list("offers").get(selected).getAsJsonObject();
            line(g, benefit(o), x + 12, top + 32, w - 112, TreasuryArt.INK);
            if (h >= 300) {
                wrap(g, t("description." + o.get("benefit").getAsString().toLowerCase(Locale.ROOT),
                    n(o, "strength")), x + 12, top + 54, w - 24, 2, TreasuryArt.MUTED);
            }
            // On tall panels the benefit description takes two lines, pushing cost and balance
            // down 34 pixels.
            int extra = h >= 300 ? 34 : 0;
            line(g, t("vote.cost", money(n(o, "cost"), o.get("currency").getAsString()),
                GovernanceClient.duration(n(o, "durationMillis"))), x + 12, top + 55 + extra, w - 24, TreasuryArt.INK);
            // The balance is formatted with the state's currency, not the offer's.
            line(g, t("available", money(n(state, "balance"), state.get("currency").getAsString())),
                x + 12, top + 72 + extra, w - 24, TreasuryArt.MUTED);
        }
        if (h >= 300) {
            if (!general) {
                wrap(g, t("propose.rules", GovernanceClient.duration(n(state, "durationSeconds") * 1000),
                    n(state, "quorumPercent")), x + 12, y + h - 115, w - 24, 3, TreasuryArt.MUTED);
            }
            // Busy and cooldown warnings are drawn only in benefit mode; busy takes precedence.
            if (!general && (state.has("poll") || flag(state, "refundPending"))) {
                line(g, t("error.busy"), x + 12, y + h - 62, w - 24, 0xFF8A4134);
            } else if (!general && n(state, "nextProposalAt") > GovernanceClient.time()) {
                line(g, t("cooldown", GovernanceClient.duration(n(state, "nextProposalAt") - GovernanceClient.time())),
                    x + 12, y + h - 62, w - 24, TreasuryArt.MUTED);
            }
        }
    }

    private void renderBenefits(GuiGraphics g) {
        JsonArray entries = list("active");
        // Uses the same row formula as init so pages here match the paging buttons.
        int rows = Math.max(1, (h - 112) / 60);
        if (entries.isEmpty()) {
            wrap(g, t("benefits.empty"), x + 14, top + 20, w - 28, 3, TreasuryArt.MUTED);
            return;
        }
        for (int i = 0; i < rows && page * rows + i < entries.size(); i++) {
            JsonObject o = entries.get(page * rows + i).getAsJsonObject();
            int ry = top + i * 60;
            TreasuryArt.frame(g, x + 10, ry, w - 20, 53, 0xFFF1E4C4, 0xFFC5AB76);
            TreasuryArt.seal(g, x + 28, ry + 25, 11);
            line(g, benefit(o), x + 49, ry + 10, w - 64, TreasuryArt.INK);
            line(g, t("expires", GovernanceClient.duration(n(o, "expiresAt") - GovernanceClient.time())),
                x + 49, ry + 29, w - 64, TreasuryArt.MUTED);
        }
    }

    private void renderHistory(GuiGraphics g) {
        if (detail != null) {
            wrap(g, Component.literal(GovernanceClient.question(detail)), x + 22, top + 11,
                w - 44, h < 300 ? 2 : 3, TreasuryArt.INK);
            line(g, t("outcome." + detail.get("outcome").getAsString().toLowerCase(Locale.ROOT)),
                x + 22, top + 48, w - 44, 0xFF426044);
            line(g, t("result.tally", n(detail, "yes"), n(detail, "no"), n(detail, "electorate")),
                x + 22, top + 65, w - 44, TreasuryArt.MUTED);
            line(g, t("vote.author", detail.get("authorName").getAsString()),
                x + 22, top + 82, w - 44, TreasuryArt.MUTED);
            return;
        }
        JsonArray entries = list("history");
        int rows = Math.max(1, (h - 112) / 60);
        if (entries.isEmpty()) {
            wrap(g, t("history.empty"), x + 14, top + 20, w - 28, 3, TreasuryArt.MUTED);
            return;
        }
        for (int i = 0; i < rows && page * rows + i < entries.size(); i++) {
            JsonObject o = entries.get(page * rows + i).getAsJsonObject();
            int ry = top + i * 60;
            TreasuryArt.frame(g, x + 10, ry, w - 20, 53, 0xFFF1E4C4, 0xFFC5AB76);
            line(g, Component.literal(GovernanceClient.question(o)), x + 20, ry + 8, w - 112, TreasuryArt.INK);
            line(g, t("outcome." + o.get("outcome").getAsString().toLowerCase(Locale.ROOT)),
                x + 20, ry + 23, w - 112, 0xFF426044);
            line(g, t("result.tally", n(o, "yes"), n(o, "no"), n(o, "electorate")),
                x + 20, ry + 36, w - 112, TreasuryArt.MUTED);
        }
    }

    @Override
    public void tick() {
        // Re-enable the controls if no answer arrives within six seconds.
        if (waiting && System.nanoTime() - sentAt > 6_000_000_000L) {
            waiting = false;
            rebuildWidgets();
        }
        // The cooldown runs out with no rebuild, so Announce is rechecked every tick.
        updateAnnouncement();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Tells GovernanceClient the screen is going away before the normal close.
        GovernanceClient.dismiss();
        super.onClose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int x, int y, float partial) {
    }
}
