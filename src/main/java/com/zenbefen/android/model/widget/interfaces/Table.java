/*
 * A one-pin table widget whose rows are driven by text commands written to its pin. The value is
 * split into a command name and its arguments, and the matching branch clears, adds, updates,
 * reorders, selects or deselects rows, or records a picked index. Rows live in a capped list and
 * are looked up by id with a linear scan, and construction sets up three default columns: icon,
 * name and value. The two static factories work the other way, turning an order change or a
 * selection into a command string written to the same pin.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.utils.NumberParser;

import java.util.ArrayList;
import java.util.List;

public class Table extends OnePinWidget {

    /**
     * The add command drops the oldest row once the list grows past this cap.
     */
    private static final int ROWS_LIMIT = 100;

    //commands
    private static final String COMMAND_CLEAR = "clr";
    private static final String COMMAND_ADD = "add";
    private static final String COMMAND_UPDATE = "update";
    private static final String COMMAND_ORDER = "order";
    private static final String COMMAND_PICK = "pick";
    private static final String COMMAND_SELECT = "select";
    private static final String COMMAND_DESELECT = "deselect";

    private boolean isClickableRows;

    private Column[] columns;
    private ArrayList<Row> rows = new ArrayList<>();
    private boolean isReoderingAllowed;
    /**
     * Stays -1 until a clear or pick command arrives; clear sets it to 0, and pick stores the
     * parsed number as given, without comparing it to the row count.
     */
    private int currentRowIndex = -1;

    public Table() {
        super(WidgetType.TABLE, PinMode.IN);
        setWidth(8);
        setHeight(5);

        columns = new Column[] {
                new Column(Column.ICON),
                new Column(Column.NAME),
                new Column(Column.VALUE)
        };
    }

    /**
     * Builds an order command with the old and new positions as its two arguments, the same
     * three-part shape that the order branch of setValue parses.
     */
    public static WriteValueAction createPositionChangeWrite(Table table, int pin, int fromPos,
                                                             int newPos) {
        String command = HardwareMessage.create(Table.COMMAND_ORDER,
                fromPos,
                newPos);
        return new WriteValueAction(table, command, pin);
    }

    /**
     * Sends select when the row is currently marked selected and deselect otherwise, with the row
     * id as the only argument, which matches the two-part form those branches of setValue accept.
     */
    public static WriteValueAction createSelectionWrite(Table table, int pin, Table.Row row) {
        String command = HardwareMessage.create(row.isSelected() ? Table.COMMAND_SELECT : Table.COMMAND_DESELECT,
                row.getId());
        return new WriteValueAction(table, command, pin);
    }

    /**
     * Returns the first row whose id matches, or null when none does; add, update, select and
     * deselect all use it.
     */
    private static Row findById(List<Row> rows, int pickedTemplateId) {
        for (Row r : rows) {
            if (r.getId() == pickedTemplateId) {
                return r;
            }
        }
        return null;
    }

    public Column[] getColumns() {
        return columns;
    }

    public int getCurrentRowIndex() {
        return currentRowIndex;
    }

    public List<Row> getRows() {
        return rows;
    }

    public boolean isClickableRows() {
        return isClickableRows;
    }

    public boolean isReoderingAllowed() {
        return isReoderingAllowed;
    }

    public void setClickableRows(boolean clickableRows) {
        isClickableRows = clickableRows;
    }

    public void setColumns(Column[] columns) {
        this.columns = columns;
    }

    public void setReoderingAllowed(boolean reoderingAllowed) {
        isReoderingAllowed = reoderingAllowed;
    }

    /**
     * Dispatches on the first part of the split value; each branch checks the exact argument count
     * it needs, and malformed or unknown commands change nothing. The pin, type, index and sync
     * flag are not read here.
     */
    @Override
    public void setValue(int pin, PinType pinType, int index, String value, boolean isKeepPropertiesSync) {
        //first part is the command, the rest are its arguments
        String[] commands = HardwareMessage.split(value);
        switch (commands[0]) {
            case COMMAND_CLEAR: {
                // Clearing resets the picked index to 0, not to the initial -1.
                currentRowIndex = 0;
                rows.clear();
                break;
            }
            case COMMAND_ADD: {
                // Expects an id, a name and a value; a row already holding the id is removed
                // first, so the replacement moves to the end, and new rows start selected.
                if (commands.length == 4) {
                    int id = NumberParser.parseInt(commands[1]);
                    Row row0 = findById(rows, id);
                    if (row0 != null) {
                        rows.remove(row0);
                    }
                    Row row = new Row(id, commands[2], commands[3]);
                    rows.add(row);
                    // A single add can exceed the cap by one at most, so removing index 0, the
                    // oldest row, brings the size back to 100; the 101st distinct id pushes out
                    // the earliest.
                    if (rows.size() > ROWS_LIMIT) {
                        rows.remove(0);
                    }
                }
                break;
            }
            case COMMAND_UPDATE: {
                if (commands.length == 4) {
                    // Integer.MIN_VALUE marks an unparsable id, and such updates are skipped; an
                    // unknown id changes nothing and never creates a row.
                    int id = NumberParser.parseIntOrDefault(commands[1], Integer.MIN_VALUE);
                    if (id != Integer.MIN_VALUE) {
                        Row row = findById(rows, id);
                        if (row != null) {
                            row.setName(commands[2]);
                            row.setValue(commands[3]);
                        }
                    }
                }
                break;
            }
            case COMMAND_PICK: {
                if (commands.length == 2) {
                    currentRowIndex = NumberParser.parseInt(commands[1]);
                }
                break;
            }
            case COMMAND_SELECT: {
                if (commands.length == 2) {
                    // An unparsable id becomes Integer.MIN_VALUE, which findById matches only if
                    // some row really has that id.
                    int id = NumberParser.parseIntOrDefault(commands[1], Integer.MIN_VALUE);
                    Row row = findById(rows, id);
                    if (row != null) {
                        row.setSelected(true);
                    }
                }
                break;
            }
            case COMMAND_DESELECT: {
                if (commands.length == 2) {
                    int id = NumberParser.parseIntOrDefault(commands[1], Integer.MIN_VALUE);
                    Row row = findById(rows, id);
                    if (row != null) {
                        row.setSelected(false);
                    }
                }
                break;
            }
            case COMMAND_ORDER: {
                if (commands.length == 3) {
                    int fromPos = NumberParser.parseIntOrDefault(commands[1], Integer.MIN_VALUE);
                    int newPos = NumberParser.parseIntOrDefault(commands[2], Integer.MIN_VALUE);
                    // Both positions must be valid indexes of the list as it stands before the
                    // move; otherwise the command is ignored.
                    if (fromPos >= 0 && fromPos < rows.size() && newPos >= 0 && newPos < rows.size()) {
                        // After removal the list is one shorter, so a newPos equal to the old last
                        // index now equals the size and falls to the append branch; with 4 rows,
                        // moving 1 to 3 removes index 1 and then appends, leaving that row last.
                        Row row = rows.remove(fromPos);
                        if (newPos < rows.size()) {//insert at new position
                            rows.add(newPos, row);
                        } else {//add it last
                            rows.add(row);
                        }
                    }
                }
                break;
            }
            default: {
                //do nothing
            }
        }
    }

    /**
     * A table entry identified by its id; equals and hashCode use only the id, so two rows with
     * the same id are equal whatever their name, value or selection.
     */
    public static final class Row {

        private int id;
        private String name;
        private String value;
        private boolean isSelected;

        /**
         * Used by the add command; every row built here starts out selected.
         */
        Row(int id, String name, String value) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.isSelected = true;
        }

        /**
         * Copy constructor that takes all four fields from the given row.
         */
        public Row(Row row) {
            this.id = row.id;
            this.name = row.name;
            this.value = row.value;
            this.isSelected = row.isSelected;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Row row = (Row) o;

            return id == row.id;

        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return id;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "Row{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    ", isSelected=" + isSelected +
                    '}';
        }
    }

    /**
     * A Parcelable column descriptor that holds only a name; the three constants are the names
     * used by the table's default columns, and equality and hash come from the name alone.
     */
    public static final class Column implements Parcelable {
        public static final String NAME = "name";
        public static final String VALUE = "value";
        public static final String ICON = "icon";

        /**
         * Rebuilds a column by reading the single string that writeToParcel writes, so the two
         * must stay in step if fields are added.
         */
        public static final Parcelable.Creator<Column> CREATOR = new Parcelable.Creator<Column>() {
            public Column createFromParcel(Parcel parcel) {
                return new Column(parcel);
            }

            public Column[] newArray(int size) {
                return new Column[size];
            }
        };

        private String name;

        public Column(String name) {
            this.name = name;
        }

        private Column(Parcel in) {
            name = in.readString();
        }

        @Override
        public int describeContents() {
            // No special objects such as file descriptors are written, so the content flags are 0.
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Column column = (Column) o;

            return name.equals(column.name);

        }

        public String getName() {
            return name;
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
        }
    }

}
