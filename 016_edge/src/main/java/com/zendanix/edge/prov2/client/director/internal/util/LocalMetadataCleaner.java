/*
 * Rewrites the artifacts XML file named by the configurator so that it lists only bundle artifacts
 * still present in the bundle pool. The file is read line by line. Each osgi.bundle artifact entry
 * whose plugin is missing both as a jar and as a directory under plugins is dropped, together with
 * its following lines. The number in the first artifacts size line is lowered by the count
 * dropped, and the rebuilt text is written back over the same file.
 */
package com.zendanix.edge.prov2.client.director.internal.util;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.director.Activator;
import com.zendanix.edge.prov2.client.properties.IProvisioningConfigurator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalMetadataCleaner {
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
	/**
	 * Static counter shared by every skipLines call; it starts at 100 and is set to 0 each time a
	 * skipLines call finishes.
	 */
	private static int SKIP_COUNTER = 100;
	private IProvisioningConfigurator configurator;
	
	public LocalMetadataCleaner(IProvisioningConfigurator configurator) {
		this.configurator = configurator;
	}
	
	/**
	 * When the file is absent or reading fails, no text comes back and the file is left untouched.
	 */
	public void fixXmlMetadata() {
		String fixedMetadata = getFixedMetadataAsString();
		if (fixedMetadata != null) {
			saveFixedMetadata(fixedMetadata);
		}
	}

	private String getFixedMetadataAsString() {
		String artifactsXml = configurator.getArtifactsXmlPath();
		File artifactsXmlFile = new File(artifactsXml);
		if(!artifactsXmlFile.exists()){
			return null;
		}
		logger.info("Fixing artifacts metadata: " + artifactsXml);
		FileReader fr = null;
		BufferedReader br = null;
		String fixedData = null;
		try {
			fr = new FileReader(artifactsXml);
			br = new BufferedReader(fr);
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();
			boolean foundOriginalSize = false;
			String artifactsSizeLine = null;
			int diffSize = 0;
			while(line != null){
				boolean appendLine = true;
				// Only the first such line is kept; its text is replaced later.
				if(!foundOriginalSize && line.contains("<artifacts size='")){
					artifactsSizeLine = line;
					foundOriginalSize = true;
				}
				// Example: id='a.b' version='1.0' is checked as a.b_1.0; the offsets 4 and 9 skip
				// the text id=' and version='.
				if(line.contains("artifact classifier='osgi.bundle'")){
					int idIndex = line.indexOf("id='");
					int endIndex = line.indexOf("'", idIndex + 4);
					String pluginName = line.substring(idIndex + 4, endIndex);
					int versionIndex = line.indexOf("version='");
					endIndex = line.indexOf("'", versionIndex + 9);
					String pluginVersion = line.substring(versionIndex + 9, endIndex);
					boolean exists = checkIfPluginExists(pluginName + "_" + pluginVersion);
					if(!exists){
						appendLine = false;
						diffSize--;
					}
				}
				if (appendLine){
					sb.append(line);
					sb.append(System.getProperty("line.separator"));
				} else {
					// The entry's opening line is dropped here, and skipLines consumes the rest of
					// that entry.
					skipLines(br);
				}
				line = br.readLine();
			}

			fixedData = sb.toString();
			fixedData = replaceArtifactsSizeLine(fixedData, artifactsSizeLine, diffSize);
		} catch (IOException e) {
			logger.severe("IOException occured during reading file: " + artifactsXml, e);
		} finally {
			if(fr!=null){
				try {
					fr.close();
				} catch (IOException e) {
					logger.warning("IOException occured during closing fr stream to: " + artifactsXml, e);
				}
			}
			if(br!=null){
				try {
					br.close();
				} catch (IOException e) {
					logger.warning("IOException occured during closing br stream to: " + artifactsXml, e);
				}				
			}
		}

		return fixedData;
	}
	
	// Skips the remaining lines of the current artifact entry, up to and including "</artifact>"
	private void skipLines(BufferedReader br) throws IOException{
		String readLine = br.readLine();
		SKIP_COUNTER++;
		// Recursion also ends at the end of the stream or once the shared counter reaches 1000.
		if(readLine != null && !readLine.contains("</artifact>") && SKIP_COUNTER < 1000){
			skipLines(br);
		}
		SKIP_COUNTER = 0;
	}
	
	private boolean checkIfPluginExists(String plugin){
		String pluginsPath = configurator.getBundlePoolDirectory() + File.separator + "plugins";
		File fileJar = new File(pluginsPath, plugin + ".jar");
		File fileDir = new File(pluginsPath, plugin);
		// Either form counts as present: a packed a.b_1.0.jar or an unpacked a.b_1.0 directory.
		if(!fileJar.exists() && !fileDir.exists()){
			return false;
		}
		
		return true;
	}
	
	private String replaceArtifactsSizeLine(String fixedData, String artifactsSizeLine, int diffSize){
		String newArtifactsSizeLine = getNewArtifactsSizeLine(artifactsSizeLine, diffSize);
		// String.replace swaps every occurrence of that exact line text, not only the first.
		return fixedData.replace(artifactsSizeLine, newArtifactsSizeLine);
	}

	private String getNewArtifactsSizeLine(String artifactsSizeLine, int diffSize) {
		// The greedy first group makes the last quoted run of up to six digits the count; e.g.
		// <artifacts size='5'> with diffSize -2 becomes <artifacts size='3'>.
		Pattern compile = Pattern.compile("(.*)'([0-9]{0,6})'(.*)");
		Matcher matcher = compile.matcher(artifactsSizeLine);
		matcher.matches();
		String group1 = matcher.group(1);
		String group2 = Integer.toString(Integer.valueOf(matcher.group(2)) + diffSize);
		String group3 = matcher.group(3);
		String newArtifactsSizeLine = group1 + "'" + group2 + "'" + group3;
		return newArtifactsSizeLine;
	}
	
	private void saveFixedMetadata(String fixedMetadata) {
		String artifactsXml = configurator.getArtifactsXmlPath();
		
		BufferedWriter writer = null;
		try {
			// FileWriter truncates the file, so its old content is replaced entirely by the
			// rebuilt text.
			writer = new BufferedWriter(new FileWriter(artifactsXml));
			writer.write(fixedMetadata);
		} catch (IOException e) {
			logger.severe("Could not save fixed metadata in file: " + artifactsXml, e);
		} finally {
			try {
				if(writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				logger.severe("Could not correctly close stream to the writer: " + artifactsXml, e);
			}
		}
	}
	
}
