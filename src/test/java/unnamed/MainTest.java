/*
 * Drives Main.run in memory, feeding input either from vector resources or from inline strings and
 * capturing out and err as UTF-8 text. The vector tests check that every expected line appears in
 * the output regardless of order. The mistake tests check for exit status 1 with exactly one error
 * line and empty output, including the case where writing to out fails.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class MainTest {
    private record Result(int status, List<String> out, String err) {}

    /**
     * Auto-flushing PrintStreams over byte buffers take the place of the console; out is split
     * into lines so it can be compared line by line.
     */
    private static Result run(InputStream in, String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        int status = Main.run(args, in, new PrintStream(out, true, StandardCharsets.UTF_8),
                new PrintStream(err, true, StandardCharsets.UTF_8));
        return new Result(status, out.toString(StandardCharsets.UTF_8).lines().toList(),
                err.toString(StandardCharsets.UTF_8));
    }

    private static Result run(String input, String... args) throws Exception {
        return run(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), args);
    }

    /**
     * Returns the expected lines that out lacks: removeAll drops every expected line that appears
     * anywhere in out, so order and extra lines do not count. A missing resource leaves in null,
     * and the test then fails with an exception.
     */
    private static List<String> missingFrom(List<String> out, String expectedFile) throws Exception {
        try (InputStream in = MainTest.class.getResourceAsStream("/vectors/" + expectedFile)) {
            List<String> missing = new ArrayList<>(
                    new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().toList());
            missing.removeAll(out);
            return missing;
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"BitsliceRound", "BitsliceUpdater", "BitslicedRound", "BitslicedRound2",
            "BlockTransform2"})
    void eachTransformGivesItsVector(String name) throws Exception {
        Result result = run(MainTest.class.getResourceAsStream("/vectors/" + name + ".in"), name);
        assertEquals(0, result.status(), result.err());
        assertEquals(List.of(), missingFrom(result.out(), name + ".out"));
        // Because missingFrom ignores extra lines, this count pins the output to exactly 534
        // lines, one per CipherState field.
        assertEquals(534, result.out().size());
    }

    @Test
    void transformsRunInTheOrderGiven() throws Exception {
        // Chains three transforms on one state; chain.out holds the lines expected after all three
        // have run in this order.
        Result result = run(MainTest.class.getResourceAsStream("/vectors/chain.in"),
                "BitslicedRound2", "BlockTransform2", "BitslicedRound");
        assertEquals(0, result.status(), result.err());
        assertEquals(List.of(), missingFrom(result.out(), "chain.out"));
    }

    @Test
    void mistakesExitWithStatusOneAndPrintNothing() throws Exception {
        Result noArgument = run("");
        // BitsliceRound is valid, so this checks that a later unknown name is still rejected.
        Result unknownTransform = run("A 1\n", "BitsliceRound", "Nope");
        Result notWordAndHex = run("A 1\n\nB 12 34\n", "BitslicedRound");
        Result unknownWord = run("A 1\nnope 2\n", "BitslicedRound");
        for (Result result : List.of(noArgument, unknownTransform, notWordAndHex, unknownWord)) {
            assertEquals(1, result.status());
            assertEquals(List.of(), result.out());
            assertEquals(1, result.err().lines().count(), result.err());
        }
        assertTrue(unknownTransform.err().contains("Nope"), unknownTransform.err());
        assertTrue(notWordAndHex.err().contains("line 3"), notWordAndHex.err());
        assertTrue(unknownWord.err().contains("line 2"), unknownWord.err());

        // Every write throws, and PrintStream records the failure instead of rethrowing it, so run
        // should see checkError and return 1.
        OutputStream fullDisk = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Empty input leaves every word at zero, but the run still reaches printing, which is
        // where this failure happens.
        int status = Main.run(new String[] {"BitslicedRound"}, InputStream.nullInputStream(),
                new PrintStream(fullDisk, true), new PrintStream(err, true, StandardCharsets.UTF_8));
        assertEquals(1, status);
        assertEquals(1, err.toString(StandardCharsets.UTF_8).lines().count());
    }
}
