/*
 * Collects JDBC connection details and a SQL query, runs the query, and copies the result into a
 * new in-memory POI sheet so it can be handled like an opened spreadsheet. The constructor only
 * lays out the fields. querySheet reads them, builds the connection URL, and writes a header row
 * of column names followed by one row per result row. It also stores the column names as the
 * initial column order. Any exception is reported through LogManager and gives a null result.
 */
package com.quabelix.treecell.panels;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.util.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Panel where to enter SQL request details and
 * to interrogate the database with the query and set the query
 * result as a POI sheet
 */
final class SQLSheetPanel extends JPanel {
	
	private Model model;
	private JComboBox<String> driverComboBox;
	private AdvancedTextField hostField;
	private AdvancedTextField databaseField;
	private AdvancedTextField usernameField;
	private JPasswordField passwordField;
	private AdvancedTextField queryField;

	SQLSheetPanel(Model model) {
		this.model = model;

		setName("OpenSQLSheet");
		setLayout(new MigLayout());
		
		JLabel databaseLabel = new JLabel(model.getRscString(this, "Database"));
		// The chosen driver name is lower-cased into the JDBC subprotocol, so PostgreSQL becomes
		// jdbc:postgresql.
		driverComboBox = ParamComponentFactory.getComboBox(model, "DatabaseDriver", new String[] {"PostgreSQL", "MySQL", "Oracle", "H2"});
		
		JLabel hostLabel = new JLabel(model.getRscString(this, "HostPort"));
		hostField = new AdvancedTextField(model, "HostPort");

		JLabel databaseNameLabel = new JLabel(model.getRscString(this, "DatabaseName"));
		databaseField = new AdvancedTextField(model, "DatabaseName");
		
		JLabel userLabel = new JLabel(model.getRscString(this, "Username"));
		usernameField = new AdvancedTextField(model, "Username");
		
		JLabel passwordLabel = new JLabel(model.getRscString(this, "Password"));
		// Unlike the other fields, the password field is a plain JPasswordField built without the
		// model.
		passwordField = new JPasswordField(16);
		
		JLabel queryLabel = new JLabel(model.getRscString(this, "SQLQuery"));
		queryField = new AdvancedTextField(model, "SQLQuery");
		
		add(databaseLabel);
		add(driverComboBox, "wrap");

		add(hostLabel);
		add(hostField, "wrap");
		
		add(databaseNameLabel);
		add(databaseField, "wrap");
		
		add(userLabel);
		add(usernameField, "wrap");
		
		add(passwordLabel);
		add(passwordField, "wrap");
		
		add(queryLabel, "span, wrap");
		// The query field takes a full row of its own and grows horizontally with the panel.
		add(queryField, "span, growx, pushx, wrap");
	}

	/** 
	 * Query the SQL database for the query and generate an Excel spreadsheet in memory to
	 * be handled like other data source
	 */
	final Sheet querySheet() {
		String host = hostField.getText();
		String connectionString = "jdbc:" + String.valueOf(driverComboBox.getSelectedItem()).toLowerCase() +
				":" + (host.isBlank() ? "" : "//" + host + "/") + databaseField.getText();
		String query = queryField.getText();
		// Try-with-resources closes the result set, statement and connection in reverse order,
		// also when an exception is thrown.
		try (Connection connection = DriverManager.getConnection(connectionString, usernameField.getText(), passwordField.getText());
			Statement statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery(query)) {
			ResultSetMetaData meta = resultSet.getMetaData();
			// The sheet is named after the table of the first result column as reported by the
			// driver, since JDBC column indexes start at 1.
			String tableName = meta.getTableName(1);
			// WorkbookFactory.create(true) creates an empty xlsx-format workbook held only in
			// memory.
			Workbook wb = WorkbookFactory.create(true);
			Sheet sheet = wb.createSheet(tableName);
			List<String> columnNames = new ArrayList<>();
			Row row = sheet.createRow(0);
			// Row 0 holds the column names; POI cell i takes JDBC column i + 1.
			for (int i = 0; i < meta.getColumnCount(); i++) {
				Cell cell = row.createCell(i);
				String name = meta.getColumnName(i + 1);
				cell.setCellValue(name);
				columnNames.add(name);
			}
			String columnNamesString = StringUtils.toString(columnNames, ",");
			// The column order is stored under a key built from the database and table names, and
			// also as the global SortColumns.
			model.setParam("Preferences." + databaseField.getText() + "." + tableName + ".ColumnOrder", columnNamesString);
			model.setParam("SortColumns", columnNamesString);
			model.setParam("File", null); // Make sure no file name is set
			int rowNumber = 1;
			while (resultSet.next()) {
				row = sheet.createRow(rowNumber++);
				for (int i = 0; i < meta.getColumnCount(); i++) {
					int columnType = meta.getColumnType(i + 1);
					CellType cellType;
					// The declared SQL type only picks the initial cell type. Listed number types
					// plus DATE and TIMESTAMP become NUMERIC, BOOLEAN becomes BOOLEAN, and
					// anything else, such as VARCHAR or BIGINT, becomes STRING. The value branch
					// below then sets the cell from the object's runtime class.
					switch (columnType) {
						case Types.TINYINT: cellType = CellType.NUMERIC; break;
						case Types.NUMERIC: cellType = CellType.NUMERIC; break;
						case Types.DECIMAL: cellType = CellType.NUMERIC; break;
						case Types.INTEGER: cellType = CellType.NUMERIC; break;
						case Types.SMALLINT: cellType = CellType.NUMERIC; break;
						case Types.FLOAT: cellType = CellType.NUMERIC; break;
						case Types.DOUBLE: cellType = CellType.NUMERIC; break;
						case Types.BOOLEAN: cellType = CellType.BOOLEAN; break;
						case Types.DATE: cellType = CellType.NUMERIC; break; // Must be numeric for the date to be formated as such apparently
						case Types.TIMESTAMP: cellType = CellType.NUMERIC; break;
						default: cellType = CellType.STRING; 
					}
					Cell cell = row.createCell(i, cellType);
					Object resultObject = resultSet.getObject(i + 1);
					// Every Number, including Long or BigDecimal, is stored as its double value.
					if (resultObject instanceof Number) {
						cell.setCellValue(((Number) resultObject).doubleValue());
					} else if (resultObject instanceof Date) {
						cell.setCellValue((Date) resultObject);
					} else if (resultObject instanceof Calendar) {
						cell.setCellValue((Calendar) resultObject);
					} else if (resultObject instanceof LocalDate) {
						cell.setCellValue((LocalDate) resultObject);
					} else if (resultObject instanceof LocalDateTime) {
						cell.setCellValue((LocalDateTime) resultObject);
					} else if (resultObject instanceof Boolean) {
						cell.setCellValue(((Boolean) resultObject).booleanValue());
					} else if (resultObject == null) {
						cell.setBlank(); // SQL NULL
					} else {
						// Any other object is stored as text through String.valueOf.
						cell.setCellValue(String.valueOf(resultObject));
					}
				}
			}
			return sheet;
		} catch (Exception e) {
			LogManager.showError(model, e);
			// Callers must handle a null sheet, which stands for any failure from connecting
			// through filling cells.
			return null;
		}
	}
}
