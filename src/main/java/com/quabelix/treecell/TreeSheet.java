/*
 * Keeps per-sheet tree state for an Apache POI spreadsheet: one instance per Sheet, held in a
 * static map, records which rows are tracked at which tree level and which untracked rows are
 * stored under each parent row. Levels map to sheet columns through the list of level names,
 * looked up in the cached header row and offset by the first column. Collapsing untracks rows that
 * share keys with a changed row and files them under grouping rows, while expanding puts a
 * parent's stored children back into the tracked map at a given level. buildTree separately walks
 * every data row to group numeric values under the non-numeric level columns.
 */
package com.quabelix.treecell;

import com.quabelix.model.Node;
import com.quabelix.treecell.table.RowComparator;
import com.quabelix.treecell.table.RowGroups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.joeffice.spreadsheet.cell.CellUtils;

/**
 * Class storing the tree information per sheet.
 * The Excel Row object is used as key to store the node information.
 * List of level names is also stored in the tree sheet.
 */
public final class TreeSheet {

    /**
     * One TreeSheet per Sheet, created on first lookup by forSheet and dropped only by clearAll.
     */
    private final static Map<Sheet, TreeSheet> instances = new HashMap<>();
    /**
     * Created from the workbook of the first formula cell met by numericValue, then reused for
     * every later formula cell of that workbook.
     */
    private static FormulaEvaluator formulaEvaluator;
    /** The workbook the formula evaluator was created for. */
    private static Workbook formulaWorkbook;
    private Sheet sheet;
    /**
     * Tracked rows with their level; insertion order is kept, so re-putting a tracked row keeps
     * its place and getTrackedRows lists rows in first-tracked order.
     */
    private Map<Row, Integer> rowLevels = new LinkedHashMap<>();
    /**
     * Rows taken out of rowLevels by a collapse, stored under the row that stands for them so
     * expandRow can put them back.
     */
    private Map<Row, List<Row>> childRows = new HashMap<>();
    private List<String> headerCache;
    private int headerRowIndex;
    private int firstColumn;
    /**
     * Per-level values read by getOrder; empty until setOrder and again after reset.
     */
    private int[] sortOrder = new int[0];
    private List<String> levelNames = new ArrayList<>();
    private int level = 1;

    /**
     * Because the {@link Row} object are used to store the level, the Sheet
     * needs to be stored as a whole.
     * @param sheet
     */
    private TreeSheet(Sheet sheet) {
        this.sheet = sheet;
    }

    /**
     * Gets the single cache instance for this sheet.
     * @param row
     * @return the instance of this class for this sheet
     */
    public static TreeSheet forRow(Row row) {
        return forSheet(row.getSheet());
    }
    
    /**
     * Gets the single cache instance for this sheet.
     * @param sheet
     * @return the instance of this class for this sheet
     */
    public static TreeSheet forSheet(Sheet sheet) {
        // Registers a new instance on first lookup, so every later call for the same sheet returns
        // the same object.
        TreeSheet instance = instances.get(sheet);
        if (instance == null) {
            instance = new TreeSheet(sheet);
            instances.put(sheet, instance);
        }
        return instance;
    }

    /**
     * As a row tracking is about performance, the row level will be cached.
     * @param row the row tracking the level of
     * @return whether a level is stored for the row
     */
    public static boolean isTracked(Row row) {
        TreeSheet treeSheet = forRow(row);
        // True even when the stored level is 1, which getRowLevel cannot tell apart from an
        // untracked row.
        return treeSheet.rowLevels.containsKey(row);
    }
    
    /**
     * As a row tracking is about performance, the row level will be cached. If
     * the level is not there, 1 is returned until set.
     * @param row the row tracking the level of
     * @return the level the row is, 1 if none
     */
    public static int getRowLevel(Row row) {
        TreeSheet treeSheet = forRow(row);
        Integer level = treeSheet.rowLevels.get(row);
        if (level == null) {
            return 1;
        }
        return level;
    }

    public static void setRowLevel(Row row, int level) {
        TreeSheet treeSheet = forRow(row);
        treeSheet.rowLevels.put(row, level);
    }
    
    public static void removeRow(Row row) {
        TreeSheet treeSheet = forRow(row);
        treeSheet.rowLevels.remove(row);
        // Drops both the row's level and any children stored under it; those children are not
        // tracked again.
        treeSheet.childRows.remove(row);
    }

    public static Set<Row> getTrackedRows(Row row) {
        TreeSheet treeSheet = forRow(row);
        // A copy, so callers can iterate it while collapse or expand changes rowLevels.
        return new LinkedHashSet<>(treeSheet.rowLevels.keySet());
    }

    public Row getLastChild(Row parentRow) {
        // Null both when nothing is stored for the parent and when its list is empty.
        List<Row> childRows = this.childRows.get(parentRow);
        if (childRows != null && !childRows.isEmpty()) {
            return childRows.get(childRows.size() - 1);
        }
        return null;
    }

    public List<Row> getChildren(Row parentRow) {
        return this.childRows.get(parentRow);
    }

    /**
     * Removes all rows that matches on the change in the row.
     * @param row witch changed
     * @param level on which it changed
     * @return always true
     */
    public boolean collapseMatching(Row row, int level) {
        // Scans every tracked row; rows agreeing with the changed row on levels 1 to level are
        // gathered, the row itself included.
        List<Row> valueRows = new ArrayList<>();
        for (Row valueRow : rowLevels.keySet()) {
            if (sameKeys(row, valueRow, level)) {
                valueRows.add(valueRow);
            }
        }
        return removeDescendants(valueRows, level);
    }

    private boolean removeDescendants(List<Row> rows, int level) {
        // Groups on the column of the next deeper level, e.g. level 1 groups by getColumnIndex(2).
        int column = getColumnIndex(level + 1);
        Map<Row, List<Row>> firstGroups = RowGroups.groupRows(rows, column);
        // Each grouping key becomes a parent: its old children are dropped, and a non-empty group
        // is untracked and stored as its new children, while an empty group leaves it with none.
        for (Row row : firstGroups.keySet()) {
            List<Row> value = firstGroups.get(row);
            //  remove first to start fresh
            childRows.remove(row);
            // remove rows only if there are some
            if (!value.isEmpty()) {
                // remove all the found rows
                value.forEach(valueRow -> rowLevels.remove(valueRow));
                // add them as the new childs
                childRows.put(row, value);
            }
        }
        return true;
    }

    /**
     * Expands a row on a given level.
     * It gets the child row collection and add it to this instance with the set
     * level. All set childs will be deleted an replaced. The child rows MUST be
     * correctly ordered!
     *
     * @param parentRow which to be expands.
     * @param level the level to be set.
     * @return the rows that were expanded with.
     */
    public List<Row> expandRow(Row parentRow, int level, boolean autoExpand) {
        // The stored list is removed first, so even when the auto-expand check returns early the
        // children are no longer stored for this parent.
        List<Row> childs = this.childRows.get(parentRow);
        // first remove child entry to set the new one.
        this.childRows.remove(parentRow);
        if (childs != null && !childs.isEmpty()) {
            int column = getColumnIndex(level);
            // do not expand if the last row of the childs is equal. Only can happen if autoExpand is used
            if (autoExpand && new RowComparator(column).compareRows(parentRow, childs.get(childs.size() - 1)) == 0) {
                return Collections.emptyList();
            }
            // Children already tracked keep their position in rowLevels; new ones are appended at
            // its end in list order.
            childs.forEach(row -> rowLevels.put(row, level));
            if (autoExpand) {
                // Passing level - 1 makes removeDescendants group the children on
                // getColumnIndex(level), the same column used in the check above.
                removeDescendants(childs, level - 1);
            }
            return childs;
        }
        return Collections.emptyList();
    }

    public void clearChildren(Row parentRow) {
        this.childRows.remove(parentRow);
    }

    public Sheet getSheet() {
        return sheet;
    }

    public void setHeaderRow(int headerRow) {
        // Clears the header cache only when the index really changes, so repeated calls with the
        // same value keep it.
        int oldHeaderRowIndex = headerRowIndex;
        this.headerRowIndex = headerRow;
        if (oldHeaderRowIndex != headerRow) {
            // need to clear the title cols
            headerCache = null;
        }
    }

    public int getFirstColumn() {
        return firstColumn;
    }

    public void setFirstColumn(int firstColumn) {
        int oldIndex = this.firstColumn;
        this.firstColumn = firstColumn;
        if (oldIndex != firstColumn) {
            // need to clear the title cols
            headerCache = null;
        }
    }

    public int getMaxLevel() {
        // Collections.max throws NoSuchElementException when no row is tracked.
        return Collections.max(rowLevels.values());
    }

    public int getLevelCount() {
        return levelNames.size();
    }

    public int getLevel() {
        return level;
    }

    /**
     * Used when a new column is selected.
     * @param level
     * @return whether the level changed
     */
    public boolean setLevel(int level) {
        int oldLevel = this.level;
        this.level = level;
        return oldLevel != level;
    }

    public List<String> getHeaders() {
        if (headerCache == null) {
            // The index is raised to the sheet's first row, so a header index before any stored
            // row reads the first row instead.
            Row headerRow = sheet.getRow(Math.max(sheet.getFirstRowNum(), headerRowIndex));
            List<String> headerValues = new ArrayList<>();
            // getLastCellNum is one past the last cell, so the loop covers the first through the
            // last cell; list position 0 is the row's first cell, not column 0.
            for (int cellIndex = headerRow.getFirstCellNum(); cellIndex < headerRow.getLastCellNum(); cellIndex++) {
                Cell cell = headerRow.getCell(cellIndex);
                headerValues.add(CellUtils.getFormattedText(cell));
            }
            headerCache = headerValues;
        }
        return headerCache;
    }

    public List<String> getLevelNames() {
        return levelNames;
    }

    public void setLevelNames(List<String> levelNames) {
        this.levelNames = levelNames;
    }

    public int getColumnIndex(int level) {
        // Level 0 maps to column 0 without reading the headers.
        if (level == 0) {
            return 0;
        }
        String levelCol = levelNames.get(level - 1);
        int levelIndex = getHeaders().indexOf(levelCol);
        // Level n uses level name n - 1: with headers Region, Country, Sales, level names Country,
        // Sales and firstColumn 2, level 1 finds Country at position 1 and returns column 3.
        return firstColumn + levelIndex;
    }

    public int getOrder(int level) {
        // Needs setOrder to have stored an array longer than level; with the default empty array
        // any level throws ArrayIndexOutOfBoundsException.
        return sortOrder[level];
    }

    public void setOrder(int[] order) {
        this.sortOrder = order;
    }

    public boolean sameKeys(Row templateRow, Row actualRow, int maxLevel) {
        // With maxLevel 0 no column is compared, so every pair matches.
        if (maxLevel == 0) {
            return true;
        }
        // early quit check
        if (templateRow == actualRow) {
            return true;
        }
        // here the checking is more complex
        for (int level = 1; level <= maxLevel; level++) {
            int column = getColumnIndex(level);
            Cell templateCell = templateRow.getCell(column);
            Cell actualCell = actualRow.getCell(column);
            // check if the referenced one has no cell, just when it is
            if (templateCell == null && actualCell != null) {
                // A cell present only in actualRow is a mismatch; a cell missing from actualRow
                // counts as a match for this level.
                return false;
            } else if (actualCell != null && templateCell != null) {
                String templateValue = CellUtils.getFormattedText(templateCell);
                String keyValue = CellUtils.getFormattedText(actualCell);
                // first check empty ones, if empty then it is ok to merge them
                if (!keyValue.isBlank()) {
                    // now the compare value on it
                    // if the template is blank, then the new one must be too
                    // so we get the new group on row novel, row spain, row germany
                    // even if Germany has more than one entry
                    // Otherwise, if the template is blank, 
                    // even if the key value is not blank, we do not group it
                    if (templateValue.isBlank()) {
                        // A blank actual cell matches anything, but a non-blank one needs a
                        // non-blank equal template: template Europe with actual blank matches,
                        // template blank with actual Spain does not.
                        return false;
                    }
                    if (!templateValue.equals(keyValue)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean matchesAny(List<Row> existingRows, Row row, int currentCollapseLevel) {
        for (Row existingRow : existingRows) {
            if (sameKeys(existingRow, row, currentCollapseLevel)) {
                return true;
            }
        }
        return false;
    }
    
    public void reset() {
        // Level names, header index, first column and current level are kept; only tracking,
        // children and order are cleared.
        rowLevels.clear();
        sortOrder = new int[0];
        childRows.clear();
    }

    public static void clearAll() {
        // Forgets every sheet's instance; the shared formula evaluator stays as it is.
        instances.clear();
    }

    /**
     * Builds a tree of the data rows, grouped by the non numeric level columns.
     * The numeric values of the selected column are added as elements of the
     * node named after that column.
     *
     * @param selectedColumn the numeric column whose values are added
     * @return the root node of the tree.
     */
    public Node<Double> buildTree(String selectedColumn) {
        Node<Double> root = new Node<>(sheet.getSheetName());
        List<Row> dataRows = getDataRows();
        // getDataRows may move the header row and first column before any column is resolved.
        if (dataRows.isEmpty()) {
            return root;
        }
        // Numeric columns are judged once from the first data row, not per row.
        List<String> valueColumns = getNumericColumns();
        for (Row dataRow : dataRows) {
            Node<Double> childNode = root;
            for (int level = 0; level < levelNames.size(); level++) {
                Cell valueCell = dataRow.getCell(getColumnIndex(level + 1));
                String levelName = levelNames.get(level);
                // Numeric levels do not move childNode, so a later grouping level still nests
                // under the last group. With levels Continent, Country, Sales, row Europe, Spain,
                // 10 and Sales selected, the path is root, Europe, Spain, and the Sales node under
                // Spain receives 10.0.
                if (valueColumns.contains(levelName)) {
                    // this is a measure
                    // just take the value
                    if (levelName.equals(selectedColumn)) {
                        // only manipulate the selected node
                        Node<Double> levelNode = childNode.getSubNode(levelName, true);
                        numericValue(valueCell).ifPresent(val -> levelNode.addElement(val));
                    }
                } else {
                    // this is something to group on. Like a continent or country
                    // put all these rows into one node!
                    String groupValue = CellUtils.getFormattedText(valueCell);
                    childNode = childNode.getSubNode(groupValue, true);
                }
            }
        }
        return root;
    }

    public List<String> getColumnsWithoutNegatives() {
        List<String> valueColumns = new ArrayList<>();
        for (String column : getNumericColumns()) {
            // Builds a whole tree per numeric column, so the sheet is walked once for each of
            // them.
            Node<Double> tree = buildTree(column);
            // do not include it if any negative number is found.
            boolean anyNegative = tree.findElement(value -> value < 0).isPresent();
            if (!anyNegative) {
                valueColumns.add(column);
            }
        }
        return valueColumns;
    }

    /**
     * This method scans the first data row to access the cells. In the case
     * the cells are empty it does not work, as we need a header row!
     *
     * @return the names of the level columns holding numbers
     */
    public List<String> getNumericColumns() {
        List<String> valueColumns = new ArrayList<>();
        // Only the row right after the header is examined; a missing row gives an empty list, and
        // a blank or text cell there leaves that column out even if later rows hold numbers.
        Row dataRow = sheet.getRow(headerRowIndex + 1);
        if (dataRow == null) {
            return valueColumns;
        }
        for (int level = 0; level < levelNames.size(); level++) {
            String levelName = levelNames.get(level);
            Cell cell = dataRow.getCell(getColumnIndex(level + 1));
            numericValue(cell).ifPresent(val -> valueColumns.add(levelName));
        }
        return valueColumns;
    }

    public static Optional<Double> numericValue(Cell cell) {
        if (cell == null) {
            return Optional.empty();
        }
        // Date-formatted numbers are left out, as POI stores dates as numeric values.
        if (cell.getCellType() == CellType.NUMERIC && !DateUtil.isCellDateFormatted(cell)) {
            return Optional.of(cell.getNumericCellValue());
        }
        if (cell.getCellType() == CellType.FORMULA) {
            // create the formula evaluator, anew for another workbook
            Workbook workbook = cell.getRow().getSheet().getWorkbook();
            if (formulaEvaluator == null || formulaWorkbook != workbook) {
                formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
                formulaWorkbook = workbook;
            }
            CellValue cellValue = formulaEvaluator.evaluate(cell);
            // The date check reads the formula cell's own format. Text, boolean, blank and error
            // cells, and formulas with a non-numeric result, give an empty Optional.
            if (cellValue.getCellType() == CellType.NUMERIC && !DateUtil.isCellDateFormatted(cell)) {
                return Optional.of(cellValue.getNumberValue());
            }
        }
        return Optional.empty();
    }

    public List<Row> getDataRows() {
        List<Row> dataRows = new ArrayList<>();
        // A header index at or before the first row is set to the first row, so a sheet whose
        // first row is its header needs no setup.
        boolean headerFound = headerRowIndex > sheet.getFirstRowNum();
        if (!headerFound) {
            setHeaderRow(sheet.getFirstRowNum());
        }
        int minFirstCell = Integer.MAX_VALUE;
        int maxLastCell = 0;
        for (int r = headerRowIndex + 1; r <= sheet.getLastRowNum(); r++) {
            Row dataRow = sheet.getRow(r);
            if (dataRow != null) {
                dataRows.add(dataRow);
                minFirstCell = Math.min(minFirstCell, dataRow.getFirstCellNum());
                maxLastCell = Math.max(maxLastCell, dataRow.getLastCellNum());
            }
        }
        // firstColumn is only ever raised here, to the smallest first cell over the data rows:
        // rows starting at cells 2 and 3 with firstColumn 0 set it to 2, which also clears the
        // header cache. Without data rows it stays as it is.
        if (!dataRows.isEmpty() && firstColumn < minFirstCell) {
            setFirstColumn(minFirstCell);
        }
        return dataRows;
    }
}
