/*
 * Builds one CipherState, creates each transform named by the arguments around that same state,
 * then loads word values from input by looking up CipherState's field names through reflection,
 * runs the transforms in argument order and prints every field. Every mistake is caught before
 * anything reaches out, so a failed run prints only its one error line on err.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads CipherState words ("word hex", one to a line) from standard input, runs the transforms
 * named by the arguments in order on that one state, and prints every word as "word hex".
 */
public final class Main {
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        System.exit(run(args, System.in, System.out, System.err));
    }

    /** Returns the exit status: 0, or 1 after one line on err that names the mistake. */
    static int run(String[] args, InputStream in, PrintStream out, PrintStream err)
            throws IOException, ReflectiveOperationException {
        if (args.length == 0) {
            err.println("usage: java -cp target/classes unnamed.Main TRANSFORM... < words.txt");
            return 1;
        }
        CipherState state = new CipherState();
        List<BlockTransform> transforms = new ArrayList<>();
        for (String name : args) {
            // All names are resolved before any input is read, so an unknown name fails without
            // consuming standard input; because every transform is built on the same state, later
            // ones see the words earlier ones wrote.
            BlockTransform transform = switch (name) {
                case "BitsliceRound" -> new BitsliceRound(state);
                case "BitsliceUpdater" -> new BitsliceUpdater(state);
                case "BitslicedRound" -> new BitslicedRound(state);
                case "BitslicedRound2" -> new BitslicedRound2(state);
                case "BlockTransform2" -> new BlockTransform2(state);
                default -> null;
            };
            if (transform == null) {
                err.println("unknown transform: " + name);
                return 1;
            }
            transforms.add(transform);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        int number = 0;
        for (String line; (line = reader.readLine()) != null; ) {
            number++;
            // A blank or all-space line trims to "", and splitting "" yields [""], so such a line
            // is skipped here while still counted in number.
            String[] parts = line.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            // Allowing at most 16 hex digits keeps the value within 64 bits, so the unsigned parse
            // below cannot overflow.
            if (parts.length != 2 || !parts[1].matches("[0-9a-fA-F]{1,16}")) {
                err.println("line " + number + ": expected a word and a hex value: " + line);
                return 1;
            }
            Field field;
            try {
                field = CipherState.class.getDeclaredField(parts[0]);
            } catch (NoSuchFieldException e) {
                err.println("line " + number + ": unknown word: " + parts[0]);
                return 1;
            }
            // Unsigned parsing accepts values above the signed maximum, such as ffffffffffffffff,
            // which is stored as -1; a word given twice keeps its last value.
            field.setLong(state, Long.parseUnsignedLong(parts[1], 16));
        }
        for (BlockTransform transform : transforms) {
            transform.transformBlock(null, null);
        }
        for (Field field : CipherState.class.getDeclaredFields()) {
            out.println(String.format("%s %016x", field.getName(), field.getLong(state)));
        }
        // PrintStream swallows write failures instead of throwing, so checkError is the only way
        // to learn the output was lost.
        if (out.checkError()) {
            err.println("cannot write the words to standard output");
            return 1;
        }
        return 0;
    }
}
