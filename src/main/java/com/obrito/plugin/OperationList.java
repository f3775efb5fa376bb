package com.obrito.plugin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * OperationList represents a list of navigation operations to be
 * executed in order.
 */
public final class OperationList {

    /**
     * Holds the operations in execution order; null or null entries are tolerated by toString,
     * which skips null entries but still advances the index.
     */
    public final Operation[] operations;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.US);
        builder.append("Begin Operation List\n");
        if (operations != null) {
            int index = 0;
            for (Operation operation : operations) {
                if (operation != null) {
                    // Each Operation.toString ends with a newline, so entries are printed one per
                    // line; the index counts skipped nulls, so [0] then [2] means entry 1 was
                    // null.
                    formatter.format("[%d] %s", index, operation.toString());
                }
                index += 1;
            }
        }
        builder.append("End Operation List\n..");
        return builder.toString();
    }

    /**
     * Stores the array as given, so later changes to it by the caller are visible here.
     */
    public OperationList(Operation[] operations) {
        this.operations = operations;
    }

    /**
     * OpCode enum defined the possible operations that can be chained.
     */
    public enum OpCode {
        BACK,
        TO_VIEW_CONTROL,
        TO_SECTION,
        POP_TO_ROOT,
        POP_TO_TAG,
        POP_ALL_THEN_VC,
        POP_ALL
    }

    /**
     * Operation is a single entry of an OperationList.
     */
    public static final class Operation {

        /**
         * Never null; the constructor rejects a null op code. The other three fields may be null
         * depending on the op code.
         */
        public final OpCode opCode;
        public final ScreenFactory viewControl;
        public final PluginSection section;
        public final String tag;

        /**
         * Create a new operation.
         */
        public Operation(OpCode opCode,
                         PluginSection section,
                         ScreenFactory viewControl,
                         String tag) {
            // Only the op code is checked here; per-op requirements on section, view control and
            // tag are enforced by OperationListBuilder.
            if (opCode == null) {
                throw new IllegalArgumentException("OpCode can not be null");
            }
            this.opCode = opCode;
            this.section = section;
            this.viewControl = viewControl;
            this.tag = tag;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            Formatter formatter = new Formatter(builder, Locale.US);
            formatter.format("Op: %s", opCode.name());
            if (section != null) {
                // Prints the fixed text "se" rather than the section value, so the dump shows only
                // that a section is present.
                formatter.format(" Section: %s", "se");
            }
            if (viewControl != null) {
                // Only the factory's simple class name is printed, so two factories of the same
                // class look identical in the dump.
                formatter.format(" ViewControl: %s", viewControl.getClass().getSimpleName());
            }
            if (tag != null) {
                formatter.format(" Tag: %s", this.tag);
            }
            // The trailing newline lets OperationList.toString join entries without its own
            // separator.
            builder.append("\n");
            return builder.toString();
        }

    }

    /**
     * Builder used to created OperationLists. Each operation is added to
     * the list in the order it is added to the builder.
     */
    public final static class OperationListBuilder {

        /**
         * Operations are kept in insertion order, and build copies them into an array, so adding
         * after build does not change an already built list.
         */
        public final List<Operation> operations = new ArrayList<>();

        /**
         * Adds a back operation to the OperationList being built.
         */
        public OperationListBuilder back(PluginSection section) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            this.operations.add(new Operation(OpCode.BACK, section, null, null));
            return this;
        }

        /**
         * Adds a direct to view control operation.
         */
        public OperationListBuilder toViewControl(PluginSection section, ScreenFactory control) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            if (control == null) {
                throw new IllegalArgumentException("ViewControl can not be null");
            }
            this.operations.add(new Operation(OpCode.TO_VIEW_CONTROL, section, control, null));
            return this;
        }

        /**
         * Adds a pop to root operation for the specified section.
         */
        public OperationListBuilder popToRoot(PluginSection section) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            this.operations.add(new Operation(OpCode.POP_TO_ROOT, section, null, null));
            return this;
        }

        /**
         * Adds a section change operation to the operation list.
         */
        public OperationListBuilder toSection(PluginSection section) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            this.operations.add(new Operation(OpCode.TO_SECTION, section, null, null));
            return this;
        }

        /**
         * Adds a pop to view control tag operation to the operation list.
         */
        public OperationListBuilder popToTag(PluginSection section,
                                             String viewControlTag) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            // TextUtils.isEmpty rejects both null and "", so a POP_TO_TAG operation always carries
            // a non-empty tag.
            if (TextUtils.isEmpty(viewControlTag)) {
                throw new IllegalArgumentException("Tag can not be empty");
            }
            this.operations.add(new Operation(OpCode.POP_TO_TAG, section, null, viewControlTag));
            return this;
        }

        /**
         * Adds a pop all operation for the specified section.
         */
        public OperationListBuilder popAll(PluginSection section) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            this.operations.add(new Operation(OpCode.POP_ALL, section, null, null));
            return this;
        }

        /**
         * Adds a pop all then view control operation for the specified section.
         */
        public OperationListBuilder popAllThenViewControl(PluginSection section,
                                                          ScreenFactory viewControl) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            if (viewControl == null) {
                throw new IllegalArgumentException("ViewControl can not be null");
            }
            this.operations.add(new Operation(OpCode.POP_ALL_THEN_VC, section, viewControl, null));
            return this;
        }

        /**
         * Builds the operation list and passes it on through the manager.
         */
        public void execute(SypiSdk manager) {
            // Builds a fresh OperationList from the current operations; the builder is not
            // cleared, so calling execute twice runs the same operations again.
            manager.getCachedView().navigateTo(build());
        }

        /**
         * Build the OperationList from the list of operations
         * currently registered with the builder.
         */
        public OperationList build() {
            // The zero-length array lets toArray allocate one of the exact size; an empty builder
            // yields an empty array, not null.
            return new OperationList(operations.toArray(new Operation[0]));
        }
    }

}
