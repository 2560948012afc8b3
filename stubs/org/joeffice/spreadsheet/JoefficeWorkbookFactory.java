/*
 * Stand-in for the spreadsheet library's workbook factory, which no registry serves: xls and xlsx
 * are read with POI, csv files with commons-csv into a new one-sheet workbook.
 */
package org.joeffice.spreadsheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class JoefficeWorkbookFactory {

    private JoefficeWorkbookFactory() {
    }

    public static Workbook create(File file) throws Exception {
        if (!file.getName().toLowerCase().endsWith(".csv")) {
            try (InputStream in = new FileInputStream(file)) {
                return WorkbookFactory.create(in);
            }
        }
        Workbook workbook = new XSSFWorkbook();
        String name = file.getName();
        Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(name.substring(0, name.length() - 4)));
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            int rowIndex = 0;
            for (CSVRecord record : CSVFormat.DEFAULT.parse(reader)) {
                Row row = sheet.createRow(rowIndex++);
                for (int i = 0; i < record.size(); i++) {
                    String value = record.get(i);
                    try {
                        row.createCell(i).setCellValue(Double.parseDouble(value));
                    } catch (NumberFormatException ex) {
                        row.createCell(i).setCellValue(value);
                    }
                }
            }
        }
        return workbook;
    }
}
