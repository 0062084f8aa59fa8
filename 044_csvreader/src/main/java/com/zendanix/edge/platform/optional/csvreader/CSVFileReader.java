/*
 * Parses CSV text from a stream into rows, dropping the first row; read and validation errors are
 * logged and yield the rows gathered so far.
 */
package com.zendanix.edge.platform.optional.csvreader;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CSVFileReader {

	private ILoggerService logger;

	public CSVFileReader(ILoggerService logger) {
		this.logger = logger;
	}

	public ArrayList<String[]> getDataFromFile(InputStream inputStream) {
		ArrayList<String[]> allData = new ArrayList<>();
		// Uses the platform default charset; closing this reader also closes the caller's stream.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
			CSVReader reader = new CSVReader(br);
			// the first row is read and skipped; an empty file yields no data
			boolean isLastLine = reader.readNext()==null;
			String[] line;
			while ((!isLastLine) && (line = reader.readNext()) != null) {
				allData.add(line);
			}
			
		} catch (IOException e) {
			logger.warning("Error while reading file", e);
		} catch (CsvValidationException e) {
			logger.warning("Error while validation file", e);
		} catch (RuntimeException e) {
			logger.warning("Any other RuntimeException occured during csv file processing", e);
			// Unlike checked errors, runtime ones propagate after logging, so no partial list is
			// returned.
			throw e;
		}
		
		return allData;
	}
	

}
