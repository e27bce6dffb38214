/*
 * Checks each network payload's StreamCodec by encoding a packet, decoding it from a new buffer
 * holding only the written bytes and comparing every field with what went in. A second test checks
 * the limits: a status string that is too long makes the round trip throw, and a welcome rule list
 * longer than MAX_RULES comes back cut to MAX_RULES.
 */
package dev.belrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

class PacketsTest {

    /**
     * Decoding from a new buffer built from the written bytes keeps any reader state of the
     * encoding buffer out of the check; the zero readable-bytes assertion catches a decoder that
     * reads less than the encoder wrote.
     */
    private static <T> T roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T packet) {
        FriendlyByteBuf out = new FriendlyByteBuf();
        codec.encode(out, packet);
        FriendlyByteBuf in = new FriendlyByteBuf(out.toByteArray());
        T back = codec.decode(in);
        assertEquals(0, in.readableBytes(), "decode reads exactly what encode wrote");
        return back;
    }

    @Test
    void everyPayloadSurvivesItsCodec() {
        // A negative colour, a non-ASCII character and values larger than one byte test sign, text
        // encoding and width together.
        AnnouncePacket a = roundTrip(AnnouncePacket.STREAM_CODEC,
                new AnnouncePacket(false, true, 599, 20, "SERVER RESTART", "Bye \u00fc", true, -1, 2));
        // List.of compares all nine fields in one assertion, in constructor order.
        assertEquals(List.of(false, true, 599, 20, "SERVER RESTART", "Bye \u00fc", true, -1, 2),
                List.of(a.hide, a.countdown, a.secondsLeft, a.displaySeconds, a.title, a.message, a.sound, a.color, a.icon));

        ClientAnnouncePacket c = roundTrip(ClientAnnouncePacket.STREAM_CODEC,
                new ClientAnnouncePacket("T", "M", 30, 0x3DDC84, 1, false));
        assertEquals(List.of("T", "M", 30, 0x3DDC84, 1, false),
                List.of(c.title, c.message, c.displaySeconds, c.color, c.icon, c.sound));

        ActionPacket act = roundTrip(ActionPacket.STREAM_CODEC, new ActionPacket(ActionPacket.START_COUNTDOWN, 1440));
        assertEquals(List.of(1, 1440), List.of(act.action, act.arg));

        ConfigPacket cfg = roundTrip(ConfigPacket.STREAM_CODEC, new ConfigPacket("04:00, 16:30", "10, 5", "Europe/Berlin",
                25, false, "T", "M", "R", "Next restart: x", "Saved!", true));
        assertEquals(List.of("04:00, 16:30", "10, 5", "Europe/Berlin", 25, false, "T", "M", "R", "Next restart: x", "Saved!", true),
                List.of(cfg.restartTimes, cfg.warningMinutes, cfg.timeZone, cfg.displaySeconds, cfg.sound, cfg.title,
                        cfg.message, cfg.restartingMessage, cfg.next, cfg.info, cfg.ok));

        StatusPacket s = roundTrip(StatusPacket.STREAM_CODEC, new StatusPacket("Saved", true));
        assertEquals(List.of("Saved", true), List.of(s.text, s.ok));

        // HelloPacket carries no fields; the round trip only shows that decoding consumes exactly
        // what encoding wrote.
        roundTrip(HelloPacket.STREAM_CODEC, new HelloPacket());

        WelcomePacket w = roundTrip(WelcomePacket.STREAM_CODEC,
                new WelcomePacket("Hi", "Read", List.of("a", "b"), 300, true, false, 5, 0xFF3DDC84));
        assertEquals(List.of("Hi", "Read", List.of("a", "b"), 300, true, false, 5, 0xFF3DDC84),
                List.of(w.title, w.message, w.rules, w.rulesVersion, w.requireAccept, w.alreadyAccepted, w.minReadSeconds, w.color));

        // 70000 does not fit in 16 bits, so rulesVersion must come back as a full int.
        RulesResponsePacket r = roundTrip(RulesResponsePacket.STREAM_CODEC, new RulesResponsePacket(70000, true));
        assertEquals(List.of(70000, true), List.of(r.rulesVersion, r.accepted));
    }

    @Test
    void stringLimitsAreEnforcedAndRulesCapped() {
        // A 257-character status text is refused by the codec with a runtime exception.
        assertThrows(RuntimeException.class, () -> roundTrip(StatusPacket.STREAM_CODEC, new StatusPacket("x".repeat(257), true)));
        // Sixty rules go in and exactly MAX_RULES come out, so the codec cuts the list instead of
        // failing.
        List<String> many = java.util.Collections.nCopies(60, "rule");
        assertEquals(WelcomePacket.MAX_RULES, roundTrip(WelcomePacket.STREAM_CODEC,
                new WelcomePacket("", "", many, 1, true, false, 0, 0)).rules.size());
    }
}
