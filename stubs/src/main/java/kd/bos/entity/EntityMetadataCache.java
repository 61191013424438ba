/*
 * Stand-in for the platform's metadata cache. An entity's type is read once from the classpath
 * resource metadata/<name>.json (the form is in the README): fields, entries and subentries, and
 * operations with their plug-ins and validators.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDBizException;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;

public final class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, EntityMetadataCache::read);
    }

    private static MainEntityType read(String name) {
        JSONObject json;
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + name + ".json")) {
            if (in == null) {
                throw new KDBizException("No metadata for entity " + name);
            }
            json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KDBizException("Cannot read the metadata of entity " + name + ": " + e.getMessage());
        }
        MainEntityType type = new MainEntityType(name, json.getString("displayName"));
        fill(type, json, false);
        JSONArray operations = json.getJSONArray("operations");
        for (int i = 0; operations != null && i < operations.size(); i++) {
            JSONObject operation = operations.getJSONObject(i);
            Map<String, Object> meta = new LinkedHashMap<>(operation);
            meta.putIfAbsent("type", operation.getString("key"));
            meta.putIfAbsent("parameter", new LinkedHashMap<>());
            type.addOperation(operation.getString("key"), meta);
        }
        return type;
    }

    private static void fill(EntityType type, JSONObject json, boolean entryLevel) {
        type.addProperty(new LongProp("id", "ID"));
        JSONArray fields = json.getJSONArray("fields");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            FieldProp property = field(field);
            if (field.containsKey("default")) {
                property.setDefValue(field.get("default"));
            }
            property.setMustInput(field.getBooleanValue("mandatory"));
            type.addProperty(property);
            if (property instanceof BasedataProp) {
                type.addProperty((DynamicProperty) ((BasedataProp) property).getRefIdProp());
            }
        }
        JSONArray entries = json.getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String key = entry.getString("key");
            EntryType entryType = entryLevel ? new SubEntryType(key, entry.getString("displayName"))
                    : new EntryType(key, entry.getString("displayName"));
            entryType.setParent(type);
            fill(entryType, entry, true);
            type.addProperty(new EntryProp(entryType));
        }
    }

    private static FieldProp field(JSONObject field) {
        String key = field.getString("key");
        String caption = field.getString("caption");
        String kind = field.getString("type");
        switch (kind) {
            case "text":
                return new TextProp(key, caption);
            case "multilang":
                return new MuliLangTextProp(key, caption);
            case "long":
                return new LongProp(key, caption);
            case "integer":
                return new IntegerProp(key, caption);
            case "decimal":
                DecimalProp decimal = new DecimalProp(key, caption);
                decimal.setScale(field.getIntValue("scale"));
                return decimal;
            case "boolean":
                return new BooleanProp(key, caption);
            case "combo":
                ComboProp combo = new ComboProp(key, caption);
                JSONObject items = field.getJSONObject("items");
                if (items != null) {
                    items.forEach((value, itemCaption) -> combo.addItem(value, String.valueOf(itemCaption)));
                }
                return combo;
            case "date":
                return new DateProp(key, caption);
            case "datetime":
                return new DateTimeProp(key, caption);
            case "time":
                return new TimeProp(key, caption);
            case "basedata":
                return new BasedataProp(key, caption, field.getString("baseEntity"));
            default:
                throw new KDBizException("Unknown field type " + kind + " of field " + key);
        }
    }
}
