/*
 * Turns JSON text into instances of a target class by parsing it with Gson into maps and lists,
 * then copying values into fields that carry the Json annotation. Each target class has one cached
 * decoder, built by getInstance. Its constructor loads the declared fields and annotations from
 * the shared JsonCoderFactory caches and registers the decoder in a static map. mapToObject
 * recurses into nested maps and lists and can switch to a subtype named by a "class" key.
 * clearCache drops the cached reflection data, and the next decode reloads it.
 */
package cn.galronia.json;

import cn.galronia.json.annotation.Json;
import cn.galronia.json.util.AnnotationUtil;
import com.zh.base.utils.ClassUtil;
import com.zh.base.utils.DateTimeUtils;
import com.zh.base.utils.StringUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Json解析器
 *
 * @param <T> 实体类
 */
public final class JsonDecoder<T> implements Serializable {
    private static final long serialVersionUID = -583796983860665937L;
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonDecoder.class);
    /**
     * Registry of decoders keyed by class name; the constructor's init call fills it, getInstance
     * only reads it.
     */
    private static final Map<String, JsonDecoder<?>> JsonDecoder_MAP = new ConcurrentHashMap<String, JsonDecoder<?>>();
    protected Class<T> type;
    protected Field[] fields = new Field[0];
    private Map<String, Json[]> v_map = null;

    /**
     * 构造方法
     */
    @SuppressWarnings("unchecked")
    protected JsonDecoder(Class<T> type) {
        this.type = type;
        init();
    }

    /**
     * 初始化方法
     */
    private void init() {
        LOGGER.info("初始化:" + this.type.getName());
        synchronized (JsonCoderFactory.CLASS_FIELD_CACHE) {
            this.fields = JsonCoderFactory.CLASS_FIELD_CACHE.get(type.getName());
            if (this.fields == null) {
                LOGGER.info("获取字段");
                // Only fields declared directly on the class are returned; inherited fields are
                // never decoded by this instance.
                this.fields = type.getDeclaredFields();
                JsonCoderFactory.CLASS_FIELD_CACHE.put(type.getName(), this.fields);
            }
        }
        synchronized (JsonCoderFactory.CLASS_JSON_CACHE) {
            this.v_map = JsonCoderFactory.CLASS_JSON_CACHE.get(type.getName());
            if (this.v_map == null) {
                LOGGER.info("获取注解字段");
                // Used below as field name to Json annotations; fields without an entry are
                // skipped during decoding.
                this.v_map = AnnotationUtil.getAnnotationsMapByFields(this.fields, Json.class);
                JsonCoderFactory.CLASS_JSON_CACHE.put(type.getName(), this.v_map);
            }
        }
        synchronized (JsonDecoder_MAP) {
            JsonDecoder_MAP.put(type.getName(), this);
        }
        LOGGER.info("初始化成功! 类型 :" + type.getName() + ";字段数量:" + this.fields.length + ";注解数量:" + this.v_map.values().size());
    }

    /**
     * 清除缓存数据
     */
    public void clearCache() {
        // 字段缓存清除
        this.fields = null;
        // Json注解缓存清除
        this.v_map = null;
        // The instance remains usable after this: fields is now null, so the next mapToObject call
        // runs init again, which reloads both caches and re-registers the instance.
        JsonDecoder_MAP.remove(this.type.getName());
        synchronized (JsonCoderFactory.CLASS_FIELD_CACHE) {
            JsonCoderFactory.CLASS_FIELD_CACHE.remove(this.type.getName());
        }
        synchronized (JsonCoderFactory.CLASS_JSON_CACHE) {
            JsonCoderFactory.CLASS_JSON_CACHE.remove(this.type.getName());
        }
    }

    /**
     * 初始化方法,获取类型对象
     */
    @SuppressWarnings("unchecked")
    public static <T> JsonDecoder<T> getInstance(Class<T> type) {
        synchronized (JsonDecoder_MAP) {
            JsonDecoder<T> jsonDecoder = (JsonDecoder<T>) JsonDecoder_MAP.get(type.getName());
            if (jsonDecoder == null) {
                // No put is needed here because the constructor's init registers the new decoder;
                // the nested lock on the same map inside init is reentrant.
                jsonDecoder = new JsonDecoder<T>(type);
            }
            return jsonDecoder;
        }
    }

    // ============================================================

    /**
     * Json字符串转Map
     */
    public <K, V> Map<K, V> jsonStringToMap(String json) {
        Gson gson = new Gson();
        // Gson turns JSON objects into maps and JSON numbers into Double when the target is a raw
        // Map, so numeric values reach the field conversion as text such as "1.0".
        return (Map<K, V>) gson.fromJson(json, Map.class);
    }

    /**
     * Json字符串转 List<Map<K, V>>
     */
    public <K, V> List<Map<K, V>> jsonStringToList(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, List.class);
    }

    /**
     * 字符串解析
     */
    public T decode(String jsonStr) throws Exception {
        T t = null;
        // The check is on the very first character, so text with leading whitespace or a top-level
        // array returns null.
        if (jsonStr.indexOf("{") == 0) {
            t = (T) mapToObject(jsonStringToMap(jsonStr));
        }
        return t;
    }

    /**
     * 字符串转List
     */
    public List<T> decodeList(String jsonStr) throws Exception {
        if (jsonStr.startsWith("[")) {
            return (List<T>) listToObject(jsonStringToList(jsonStr));
        } else if (jsonStr.startsWith("{")) {
            // list数组中
        }
        // Text that is not an array is decoded as one object; if it does not start with '{'
        // either, the list holds a single null.
        List<T> list = new ArrayList<>();
        list.add(decode(jsonStr));
        return list;
    }

    /**
     * 字符串转Map
     */
    public <K, V> Map<K, V> decodeMap(String jsonStr) throws Exception {
        // Returns the raw Gson result with no conversion to the decoder's type.
        return jsonStringToMap(jsonStr);
    }

    /**
     * Map转对象
     */
    @SuppressWarnings("unchecked")
    private Object mapToObject(Map<Object, Object> map) throws Exception {
        Object o = null;
        // 清除缓存后再次使用时重新读取字段与注解
        if (this.fields == null) {
            init();
        }
        //如果传入的有类型特征,调用该类型接口处理
        Object className = map.get("class");
        if (className == null) {
            // Without a "class" key the declared type is instantiated, which needs an accessible
            // no-argument constructor.
            o = this.type.newInstance();
        } else {
            // 只接受期望类型的子类型, 加载时不初始化
            Class<?> clazz = Class.forName(className.toString(), false, JsonDecoder.class.getClassLoader());
            if (!this.type.isAssignableFrom(clazz)) {
                throw new ClassCastException(clazz.getName() + " is not a " + this.type.getName());
            }
            // 判断类型是否匹配
            if (!className.equals(this.type.getName())) {
                // A subtype is decoded by its own decoder, so it uses that subclass's declared
                // fields and annotations. For example, a decoder for Animal given "class":"Dog"
                // hands the whole map to the Dog decoder.
                return JsonDecoder.getInstance(clazz).mapToObject(map);
            }
            o = clazz.newInstance();
        }
        for (Field field : this.fields) {
            Json[] jsons = this.v_map.get(field.getName());
            // 保护私有属性，无注解不参与
            if (jsons == null) {
                continue;
            }
            // Only the first Json annotation on a field is used.
            Json json = jsons[0];
            // 注意默认帮取类字段Key，Map的转换如果指明了类型，类型转换优先。
            String key = ("@default".equals(json.field()) ? field.getName() : json.field());
            Object value = map.get(key);
            Method method = ClassUtil.getSetMethodByField(this.type, field, field.getType());
            // A type other than Object marks a nested value: a map becomes one object of that
            // type, and a list becomes a list whose map elements become objects of that type.
            if (json.type() != Object.class) {
                if (value instanceof Map) {
                    value = JsonDecoder.getInstance(json.type()).mapToObject((Map<Object, Object>) value);
                } else if (value instanceof List) {
                    value = JsonDecoder.getInstance(json.type()).listToObject((List<?>) value);
                }
                // 复杂对象字段拆分为简单对象进行转换，取Key数组，和值数值循环处理
                if (json.simpleObjectRule().length > 0) {
                    Map<Object, Object> map_s = new HashMap<>();
                    String[] simpleObjectRule = json.simpleObjectRule();
                    // 对复杂对象做简单对象转换的解码器
                    JsonDecoder<?> decoderTemp = JsonDecoder.getInstance(field.getType());
                    // 如果简单对象拆解规则有*,那么请第一个规则,并且仅保留这个规则即可,*可以识别要
                    // 的对象得属性名称
                    if (simpleObjectRule[0].contains("*")) {
                        // Only the first rule is read. Its left side is a pattern in which "*"
                        // stands for each field name of the target type. For example, with
                        // "user_*=x" the field id is read from "user_id" and stored under "id";
                        // the right side is ignored.
                        String rule = simpleObjectRule[0];
                        String[] k = rule.split("=");
                        String keyRule = "";
                        if (k.length == 2) {
                            keyRule = k[0];
                        }
                        for (Field f : decoderTemp.getFields()) {
                            String k_ = keyRule.replace("*", f.getName());
                            Object obj = map.get(k_);
                            if (obj != null) {
                                map_s.put(f.getName(), obj);
                            }
                        }
                    } else {
                        for (String s : json.simpleObjectRule()) {
                            // Without "*", each rule must have the form source=target: the parent
                            // key source is copied to target, and absent or null keys are left
                            // out.
                            String[] k = s.split("=");
                            Object obj = map.get(k[0]);
                            if (obj != null) {
                                map_s.put(k[1], obj);
                            }
                        }
                    }
                    value = decoderTemp.mapToObject(map_s);
                }
            }
            // Conversion runs only when the value is non-null, is not the text "null", and the
            // field type counts as a base class for ClassUtil; any other value is passed to the
            // setter as it is.
            if (!(value == null || "null".equals(value) || !(ClassUtil.isBaseClass(field.getType())))) {
                //如果是时间格式，先转为字符串,去解析
                if (field.getType().getName().equals(Date.class.getName())) {
                    // Dates are compared by class name and parsed from the value's text, whatever
                    // its JSON type was.
                    value = DateTimeUtils.formatUnknownString2Date(value.toString());
                } else {
                    // Rewrites the text with the field's changeValueTo rules, then converts it to
                    // the field's declared type by type name.
                    value = reInitValue(json.changeValueTo(), value);
                    value = ClassUtil.String2ObjectByType(value.toString(), field.getType().getName());
                }
            }
            // Any failure while setting is swallowed, so the field keeps the value the no-argument
            // constructor gave it.
            try {
                method.invoke(o, value);
            } catch (Exception e) {
                // 设值失败时跳过该字段
            }
        }
        return o;
    }

    /**
     * List转ListObject
     */
    @SuppressWarnings("unchecked")
    private List<Object> listToObject(List<?> list) throws Exception {
        List<Object> list_result = new ArrayList<>();
        for (Object object : list) {
            // Maps become objects of this decoder's type, nested lists are converted recursively,
            // and scalars are kept as Gson produced them.
            if (object instanceof Map) {
                list_result.add(mapToObject((Map<Object, Object>) object));
            } else if (object instanceof List) {
                list_result.add(listToObject((List<Object>) object));
            } else {
                list_result.add(object);
            }
        }
        return list_result;
    }

    /**
     * 根据json规则(Json注解的changeValueTo))自定义值转换,不仅支持基本类型转换,有新转换需求,需要在此添加规则
     */
    private String reInitValue(String[] jsonRule, Object value) {
        // Each rule has the form to=from and replaces every occurrence of from with to; for
        // example, "true=1" turns "1" into "true". Parts after the second are ignored, and a rule
        // without "=" deletes its text.
        String result = value.toString();
        if (!StringUtil.isNullOrEmpty(jsonRule)) {
            for (String s : jsonRule) {
                String[] p = s.split("=");
                if (p.length >= 2) {
                    result = result.replace(p[1], p[0]);
                } else if (p.length == 1) {
                    result = result.replace(p[0], "");
                }
            }
        }
        // After the rules run, escaped quotes \" are turned back into plain quotes.
        result = result.replace("\\\"", "\"");
        return result;
    }

    public Class<T> getType() {
        return type;
    }

    /**
     * Changing the type does not reload fields or annotations; they keep describing the previous
     * class until clearCache or setFields(null) forces init.
     */
    public void setType(Class<T> type) {
        this.type = type;
    }

    public Field[] getFields() {
        return fields;
    }

    public void setFields(Field[] fields) {
        this.fields = fields;
    }

    public Map<String, Json[]> getV_map() {
        return v_map;
    }

    public void setV_map(Map<String, Json[]> vMap) {
        v_map = vMap;
    }

}
