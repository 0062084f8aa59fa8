/*
 * Persists a map from StoreKey to StoreValue as one XStream XML string under the "services"
 * preference key. save, read and delete each read the whole map back from the store. save and
 * delete then change it and write it back. A missing or empty string stands for an empty map.
 */
package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.platform.core.common.basic.prefs.store.StoreKey;
import com.zendanix.edge.platform.core.common.basic.prefs.store.StoreValue;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Allows read/write operations related to preference store of the system.
 *
 */
public class ServicePreferencesStore {
	private final static String PREFERENCES_KEY = "services";

	private final static String VALUE_ALIAS = "com.zendanix.edge.cf.core.registry.ServicePreferencesStore$StoreValue";
	private final static String KEY_ALIAS = "com.zendanix.edge.cf.core.registry.ServicePreferencesStore$StoreKey";

	private IPreferenceStore store;
	private XStream xstream;

	public ServicePreferencesStore(IPreferenceStore store) {
		// an explicit driver: the default one cannot find its XML parser across OSGi bundles
		this.xstream = new XStream(new DomDriver());
		// Deserialization first denies every type. It then allows null, primitives, String, the
		// two store classes, any Map or Collection type, and any class in the store classes'
		// packages or their subpackages.
		this.xstream.addPermission(NoTypePermission.NONE);
		this.xstream.addPermission(NullPermission.NULL);
		this.xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		this.xstream.allowTypes(new Class[] { String.class, StoreKey.class, StoreValue.class });
		this.xstream.allowTypeHierarchy(Map.class);
		this.xstream.allowTypeHierarchy(Collection.class);
		this.xstream.allowTypesByWildcard(new String[] { StoreKey.class.getPackage().getName() + ".**",
				StoreValue.class.getPackage().getName() + ".**" });
		// Types named in the XML are resolved with the store classes' class loader.
		this.xstream.setClassLoader(StoreKey.class.getClassLoader());
		// The stored XML refers to the two classes by these alias strings, so the aliases must
		// stay unchanged for saved data to read back.
		this.xstream.aliasType(VALUE_ALIAS, StoreValue.class);
		this.xstream.aliasType(KEY_ALIAS, StoreKey.class);
		this.store = store;
	}

	public void save(StoreKey key, StoreValue value) {
		Map<StoreKey, StoreValue> map = deserialize(PREFERENCES_KEY);
		map.put(key, value);
		serialize(PREFERENCES_KEY, map);
	}

	private void serialize(String key, Map<StoreKey, StoreValue> map) {
		store.setValue(key, this.xstream.toXML(map));
	}

	@SuppressWarnings("unchecked")
	private Map<StoreKey, StoreValue> deserialize(String key) {
		String xml = store.getString(key);
		Map<StoreKey, StoreValue> map;
		// deleteAll writes the empty string, so a cleared store reads back as an empty map.
		if (xml == null || "".equals(xml)) {
			map = new HashMap<StoreKey, StoreValue>();
		} else {
			map = (Map<StoreKey, StoreValue>) xstream.fromXML(xml);
		}
		return map;
	}

	public StoreValue read(StoreKey key) {
		Map<StoreKey, StoreValue> map = deserialize(PREFERENCES_KEY);
		return map.get(key);
	}

	public Map<StoreKey, StoreValue> readAll() {
		return deserialize(PREFERENCES_KEY);
	}

	public void delete(StoreKey key) {
		Map<StoreKey, StoreValue> map = deserialize(PREFERENCES_KEY);
		map.remove(key);
		// Removing the last key clears the preference to an empty string instead of writing XML
		// for an empty map.
		if (map.size() > 0) {
			serialize(PREFERENCES_KEY, map);
		} else {
			deleteAll();
		}
	}

	public void deleteAll() {
		store.setValue(PREFERENCES_KEY, "");
	}
}
