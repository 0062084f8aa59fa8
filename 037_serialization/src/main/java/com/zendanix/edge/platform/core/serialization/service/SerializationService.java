/*
 * Converts objects to JSON or XML strings and back through a single XStream instance. XStream is
 * built on a SwitchDriver, so each serialize or deserialize call first points that driver at the
 * requested format and then lets XStream read or write through it. The selected driver is state
 * shared by all callers, which is why both conversion methods hold the instance lock across the
 * two steps.
 */
package com.zendanix.edge.platform.core.serialization.service;

import com.zendanix.edge.platform.core.serialization.ISerializationService;
import com.zendanix.edge.platform.core.serialization.SerializationType;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

public class SerializationService implements ISerializationService {
	private XStream xstream;
	private SwitchDriver switchDriver;
	
	public SerializationService() {
		switchDriver = new SwitchDriver();
		xstream = new XStream(switchDriver);
		// Standard types and the program's own classes only; other classes are refused.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "com.zendanix.**" });
		xstream.setClassLoader(SerializationService.class.getClassLoader());
		// Objects met more than once are written out in full each time instead of as references.
		xstream.setMode(XStream.NO_REFERENCES);
	}
	
	/**
	 * Locked so no other thread can switch the driver between switchTo and toXML.
	 */
	public synchronized String serialize(Object obj, SerializationType type) {
		switchDriver.switchTo(type);
		return xstream.toXML(obj);
	}
	
	public synchronized Object deserialize(String xml, SerializationType type) {
		switchDriver.switchTo(type);
		return xstream.fromXML(xml);
	}
	
	// Delegates to the JSON or XML driver, whichever was selected last
	private class SwitchDriver implements HierarchicalStreamDriver {
		private HierarchicalStreamDriver driver;
		private JettisonMappedXmlDriver jsonDriver; 
		private DomDriver xmlDriver; 
		
		public SwitchDriver() {
			jsonDriver = new JettisonMappedXmlDriver();
			xmlDriver = new DomDriver();
			// JSON is used until switchTo picks another format.
			driver = jsonDriver;
		}
		
		public HierarchicalStreamReader createReader(Reader in) {
			return driver.createReader(in);
		}
		
		public HierarchicalStreamReader createReader(InputStream in) {
			return driver.createReader(in);
		}
		
		public HierarchicalStreamReader createReader(URL in) {
			return driver.createReader(in);
		}
		
		public HierarchicalStreamReader createReader(File in) {
			return driver.createReader(in);

		}
		
		public HierarchicalStreamWriter createWriter(Writer out) {
			return driver.createWriter(out);
		}
		
		public HierarchicalStreamWriter createWriter(OutputStream out) {
			return driver.createWriter(out);
		}
		
		public void switchTo(SerializationType type) {
			switch(type) {
			case JSON:
				driver = jsonDriver;
				break;
			case XML:
				driver = xmlDriver;
				break;
			// Any other type value falls back to JSON; a null type throws before any branch is
			// taken.
			default:
				driver = jsonDriver;
				break;
			}
		}
	}

	/**
	 * Reads XStream annotations of the given classes into the shared instance, so they apply to
	 * both formats.
	 */
	public void processAnnotation(Class... classes) {
		xstream.processAnnotations(classes);
	}
}
