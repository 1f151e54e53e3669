/*
 * Normalizes in a single visit: as the cases walk from the outermost layer inward, they record one
 * setter per field name and every data word, and forBase, reached at the bottom, replays them onto
 * a fresh base. Because push adds to the front, the replay runs innermost first and restores the
 * nesting. Address(5) over Command(1) over Address(3) over Data(7) becomes Data(7) over Address(5)
 * over Command(1), with Address(3) dropped.
 */
package unified.bootloader16bit;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * Rebuilds a command with each field once, holding the value that the accessors read, in the
 * order the fields were set, and the data words last, in the order they were added. Reserved
 * fields are all kept. An instance normalizes one command.
 */
public class FnNormalize implements FnCommandVisitor<Command> {
    /**
     * Field names already recorded; since outer layers are met first, the value recorded for a
     * name is the one an accessor would read.
     */
    private final Set<String> seen = new HashSet<>();
    /** The fields kept, innermost first; the layers are visited outermost first. */
    private final Deque<UnaryOperator<Command>> fields = new ArrayDeque<>();
    /**
     * Data words, each pushed to the front, so iterating yields the earliest-added word first.
     */
    private final Deque<Integer> words = new ArrayDeque<>();

    /**
     * seen.add returns false for a name met before, so a deeper, shadowed layer of that field
     * records nothing; the walk still continues into others in both cases.
     */
    private Command keepOutermost(final String field, final Command others, final UnaryOperator<Command> set) {
        if (seen.add(field)) {
            fields.push(set);
        }
        return others.accept(this);
    }

    @Override
    public Command forBase() {
        // Reached once, after every layer has been recorded; the state is never cleared, which is
        // why an instance serves one command.
        Command command = new BaseCommand();
        // Iteration runs from front to back, innermost recorded field first, so each setter wraps
        // the layers set inside it.
        for (UnaryOperator<Command> set : fields) {
            command = set.apply(command);
        }
        // Words are added after all fields, so they end up outermost even when the input
        // interleaved them with fields; FnDataAccessor still writes them in the same order.
        for (Integer word : words) {
            command = new PropData(command, word);
        }
        return command;
    }

    @Override
    public Command forData(final Command others, final int data) {
        // Every word is kept, duplicates included; only named fields are reduced to one.
        words.push(data);
        return others.accept(this);
    }

    @Override
    public Command forAddress(final Command others, final long address) {
        return keepOutermost("Address", others, layers -> layers.setAddress(address));
    }

    @Override
    public Command forUnlock(final Command others, final long unlock) {
        return keepOutermost("Unlock", others, layers -> layers.setUnlock(unlock));
    }

    @Override
    public Command forLength(final Command others, final int length) {
        return keepOutermost("Length", others, layers -> layers.setLength(length));
    }

    @Override
    public Command forCommand(final Command others, final int command) {
        return keepOutermost("Command", others, layers -> layers.setCommand(command));
    }

    @Override
    public Command forStatus(final Command others, final int status) {
        return keepOutermost("Status", others, layers -> layers.setStatus(status));
    }

    @Override
    public Command forVersion(final Command others, final int version) {
        return keepOutermost("Version", others, layers -> layers.setVersion(version));
    }

    @Override
    public Command forDeviceId(final Command others, final int deviceId) {
        return keepOutermost("DeviceId", others, layers -> layers.setDeviceId(deviceId));
    }

    @Override
    public Command forEndAddress(final Command others, final long endAddress) {
        return keepOutermost("EndAddress", others, layers -> layers.setEndAddress(endAddress));
    }

    @Override
    public Command forStartAddress(final Command others, final long startAddress) {
        return keepOutermost("StartAddress", others, layers -> layers.setStartAddress(startAddress));
    }

    @Override
    public Command forErasePageSize(final Command others, final int erasePageSize) {
        return keepOutermost("ErasePageSize", others, layers -> layers.setErasePageSize(erasePageSize));
    }

    @Override
    public Command forMaxPacketSize(final Command others, final int maxPacketSize) {
        return keepOutermost("MaxPacketSize", others, layers -> layers.setMaxPacketSize(maxPacketSize));
    }

    @Override
    public Command forMinWriteSize(final Command others, final int minWriteSize) {
        return keepOutermost("MinWriteSize", others, layers -> layers.setMinWriteSize(minWriteSize));
    }

    @Override
    public Command forDummy(final Command others, final int size) {
        // Reserved fields bypass seen, so each one is kept in its own place, even when two have
        // the same size.
        fields.push(layers -> layers.setDummy(null, size));
        return others.accept(this);
    }

    @Override
    public Command forProgramStartAddress(final Command others, final long startAddress) {
        return keepOutermost("ProgramStartAddress", others, layers -> layers.setProgramStartAddress(startAddress));
    }

    @Override
    public Command forProgramEndAddress(final Command others, final long endAddress) {
        return keepOutermost("ProgramEndAddress", others, layers -> layers.setProgramEndAddress(endAddress));
    }

    @Override
    public Command forProgramRegionId(final Command others, final int region) {
        return keepOutermost("ProgramRegionId", others, layers -> layers.setProgramRegionId(region));
    }
}
