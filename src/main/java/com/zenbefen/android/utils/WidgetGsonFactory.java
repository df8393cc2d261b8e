/*
 * Builds Gson instances that read and write project JSON containing polymorphic widgets, eventor
 * actions and conditions. createTypeAdapterBuilder supplies the shared base: type selectors that
 * choose the concrete class from each object's "type" string, and post-processors that write min
 * and max from getters. createGson and createGsonWithExclusion add three things on top. A
 * pre-processor turns one-axis joysticks into two-axis ones before the class is chosen.
 * Post-processors convert colors between the JSON integer and the model's form, keep every field
 * of unknown widgets for the round trip, and fix up frequency and pin mode. getGson keeps one
 * lazily built instance in a static field, while createPlainGson has none of this handling.
 */
package com.zenbefen.android.utils;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.NotSupportedWidget;
import com.zenbefen.android.model.widget.RangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.FrequencyWidget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.condition.BaseCondition;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.PostProcessor;
import io.gsonfire.PreProcessor;
import io.gsonfire.TypeSelector;

import java.util.ArrayList;
import java.util.Map;

/**
 * Json parser helper class for special logic of json<->widget object mapping.
 *
 */
public final class WidgetGsonFactory {

    /**
     * Set by the first getGson call and reused after that; nothing clears it.
     */
    private static Gson cachedGson = null;

    public static Gson createGson() {
        return createTypeAdapterBuilder()
                .registerPreProcessor(Widget.class, new PreProcessor<Widget>() {
                    @Override
                    public void preDeserialize(Class<? extends Widget> widgetSuperClass, JsonElement data, Gson context) {
                        JsonObject jObject = data.getAsJsonObject();
                        //Handling 1-axis joystick to two-axis joystick conversion if type = 1-axis joystick
                        JsonElement jType = jObject.get("type");
                        String type = jType.getAsString();
                        WidgetType widgetType = WidgetType.find(type);
                        if (widgetType == WidgetType.ONE_AXIS_JOYSTICK) {
                            jObject.addProperty("type", WidgetType.TWO_AXIS_JOYSTICK.toString());
                        }
                    }
                })
                .registerPostProcessor(Widget.class, new WidgetAdapter())
                .registerPostProcessor(App.class, new AppAdapter())
                .registerPostProcessor(TileTemplate.class, new TileTemplateAdapter())
                .createGsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    public static Gson getGson() {
        if (cachedGson == null)
            cachedGson = createGson();

        return cachedGson;
    }

    /**
     * Same configuration as createGson, plus an exclusion strategy.
     */
    public static Gson createGsonWithExclusion() {
        return createTypeAdapterBuilder()
                .registerPreProcessor(Widget.class, new PreProcessor<Widget>() {
                    @Override
                    public void preDeserialize(Class<? extends Widget> widgetSuperClass, JsonElement data, Gson context) {
                        JsonObject jObject = data.getAsJsonObject();
                        //Handling 1-axis jostick to two-axis joystick conversion if type = 1-axis joystick
                        JsonElement jType = jObject.get("type");
                        String type = jType.getAsString();
                        WidgetType widgetType = WidgetType.find(type);
                        if (widgetType == WidgetType.ONE_AXIS_JOYSTICK) {
                            jObject.addProperty("type", WidgetType.TWO_AXIS_JOYSTICK.toString());
                        }
                    }
                })
                .registerPostProcessor(Widget.class, new WidgetAdapter())
                .registerPostProcessor(App.class, new AppAdapter())
                .registerPostProcessor(TileTemplate.class, new TileTemplateAdapter())
                .createGsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Fields annotated with @Expose are left out of both reading and writing;
                        // unannotated fields are kept.
                        return f.getAnnotation(Expose.class) != null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    /**
     * Has no type selectors or processors, so Widget, BaseAction and BaseCondition fields are not
     * resolved to subclasses by "type", and colors are not converted.
     */
    public static Gson createPlainGson() {
        return new GsonFireBuilder()
                .createGsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    /**
     * Each selector requires a "type" string field and returns the class named by the matching
     * enum constant. Actions and conditions are resolved the same way as widgets, from their own
     * enums.
     */
    private static GsonFireBuilder createTypeAdapterBuilder() {
        return new GsonFireBuilder()
                .registerTypeSelector(Widget.class, new TypeSelector<Widget>() {
                    @Override
                    public Class<? extends Widget> getClassForElement(JsonElement data) {
                        JsonObject jObject = data.getAsJsonObject();
                        JsonElement jType = jObject.get("type");
                        String type = jType.getAsString();
                        WidgetType widgetType = WidgetType.find(type);

                        return widgetType.getControlClass();
                    }
                })
                .registerTypeSelector(BaseAction.class, new TypeSelector<BaseAction>() {
                    @Override
                    public Class<? extends BaseAction> getClassForElement(JsonElement element) {
                        JsonObject jsonObject = element.getAsJsonObject();
                        JsonElement jType = jsonObject.get("type");
                        String type = jType.getAsString();
                        ActionType widgetType = ActionType.find(type);

                        return widgetType.getActionClass();
                    }
                })
                .registerTypeSelector(BaseCondition.class, new TypeSelector<BaseCondition>() {
                    @Override
                    public Class<? extends BaseCondition> getClassForElement(JsonElement element) {
                        JsonObject jsonObject = element.getAsJsonObject();
                        JsonElement jType = jsonObject.get("type");
                        String type = jType.getAsString();
                        ConditionType widgetType = ConditionType.find(type);

                        return widgetType.getConditionClass();
                    }
                })
                .registerPostProcessor(Widget.class, new RangedWidgetAdapter())
                .registerPostProcessor(SplitPin.class, new SplitPinAdapter());
    }

    /**
     * For ranged one-pin widgets, replaces the min and max written by field serialization with
     * getMin() and getMax(); other widgets are untouched, and reading needs no change.
     */
    private static final class RangedWidgetAdapter implements PostProcessor<Widget> {

        @Override
        public void postDeserialize(Widget obj, JsonElement element, Gson context) {

        }

        @Override
        public void postSerialize(JsonElement element, Widget obj, Gson context) {
            if (obj instanceof RangedOnePinWidget) {
                RangedOnePinWidget ranged = (RangedOnePinWidget) obj;
                JsonObject jsonObject = element.getAsJsonObject();
                jsonObject.remove("min");
                jsonObject.remove("max");

                jsonObject.addProperty("min", ranged.getMin());
                jsonObject.addProperty("max", ranged.getMax());
            }
        }

    }

    /**
     * Same min/max rewrite for split pins; a null split pin is skipped.
     */
    private static final class SplitPinAdapter implements PostProcessor<SplitPin> {

        @Override
        public void postDeserialize(SplitPin obj, JsonElement element, Gson context) {

        }

        @Override
        public void postSerialize(JsonElement element, SplitPin obj, Gson context) {
            if (obj != null) {
                JsonObject jsonObject = element.getAsJsonObject();
                jsonObject.remove("min");
                jsonObject.remove("max");

                jsonObject.addProperty("min", obj.getMin());
                jsonObject.addProperty("max", obj.getMax());
            }
        }

    }

    /**
     * Handles per-type color conversion, round-tripping of unknown widgets and fixes after
     * reading. The ColorWidget and NotSupportedWidget branches exclude each other, as do the
     * SuperGraph and DeviceTiles branches.
     */
    private static class WidgetAdapter implements PostProcessor<Widget> {

        @Override
        public void postDeserialize(Widget obj, JsonElement element, Gson context) {
            WidgetType widgetType = obj.getType();

            // Colors are stored in JSON as an int. Reading applies BitmapUtil.encodeColorCode and
            // postSerialize applies convertColorFormat; a missing color keeps the
            // field-deserialized value.
            if (obj instanceof ColorWidget) {
                ColorWidget colorWidget = (ColorWidget) obj;
                JsonObject jsonObject = element.getAsJsonObject();
                JsonElement jColor = jsonObject.get("color");
                if (jColor != null) {
                    int color = jColor.getAsInt();
                    colorWidget.setColor(BitmapUtil.encodeColorCode(color));
                }
            } else if (obj instanceof NotSupportedWidget) {

                // Every top-level JSON entry, "type" included, is copied so that postSerialize can
                // write the object back as it arrived.
                JsonObject jsonObject = element.getAsJsonObject();
                NotSupportedWidget notSupportedWidget = (NotSupportedWidget) obj;
                for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                    notSupportedWidget.addValue(entry.getKey(), entry.getValue());
                }

                // This must come before the setPinMode call at the end, which reads getType().
                if (widgetType == null) {
                    notSupportedWidget.setType(WidgetType.NOT_SUPPORTED);
                }
            }

            if (obj instanceof SuperGraph) {
                SuperGraph graph = (SuperGraph) obj;
                // JSON entries and model streams are paired by index, so both must keep the same
                // order. The dataStreams array is expected whenever the list is non-empty.
                ArrayList<GraphDataStream> dataStreams = graph.getDataStreams();
                if (!dataStreams.isEmpty()) {
                    JsonObject jsonObject = element.getAsJsonObject();
                    JsonArray jDataStreams = jsonObject.getAsJsonArray("dataStreams");
                    int dsCount = jDataStreams.size();
                    for (int i = 0; i < dsCount; i++) {
                        JsonObject jDSObject = jDataStreams.get(i).getAsJsonObject();
                        JsonElement jDSColor = jDSObject.get("color");
                        // A stream without a color keeps whatever field deserialization set.
                        if (jDSColor == null)
                            continue;
                        int dsColor = jDSColor.getAsInt();
                        dataStreams.get(i).setColor(BitmapUtil.encodeColorCode(dsColor));
                    }
                }
            } else if (obj instanceof DeviceTiles) {
                DeviceTiles tilesWidget = (DeviceTiles) obj;
                ArrayList<TileTemplate> templates = tilesWidget.getTemplates();

                if (!templates.isEmpty()) {
                    JsonObject jsonObject = element.getAsJsonObject();
                    JsonArray jDataStreams = jsonObject.getAsJsonArray("templates");
                    // Unlike the graph branch, a missing templates array is tolerated.
                    if (jDataStreams != null) {
                        int dsCount = jDataStreams.size();
                        for (int i = 0; i < dsCount; i++) {
                            JsonObject jDSObject = jDataStreams.get(i).getAsJsonObject();
                            JsonElement jDSColor = jDSObject.get("color");

                            if (jDSColor == null)
                                continue;

                            int dsColor = jDSColor.getAsInt();

                            // The same conversion TileTemplateAdapter applies to a template's
                            // color.
                            templates.get(i).setColor(BitmapUtil.encodeColorCode(dsColor));
                        }
                    }
                }
            }

            if (obj instanceof FrequencyWidget) {
                FrequencyWidget frequencyWidget = (FrequencyWidget) obj;
                int frequency = frequencyWidget.getFrequency();
                // Frequencies from 1 to 999 are raised to 1000, so 250 becomes 1000; 0 and values
                // of 1000 or more are kept.
                if (frequency > 0 && frequency < 1000) {
                    frequencyWidget.setFrequency(1000);
                }
            }

            // Pin mode always follows the widget type and overrides anything read from JSON.
            obj.setPinMode(obj.getType().getPinMode());
        }

        @Override
        public void postSerialize(JsonElement element, Widget obj, Gson context) {
            if (obj instanceof ColorWidget) {
                ColorWidget colorWidget = (ColorWidget) obj;
                int color = colorWidget.getColor();
                // Written with convertColorFormat, the counterpart of encodeColorCode on read.
                element.getAsJsonObject().addProperty("color", BitmapUtil.convertColorFormat(color));
            } else if (obj instanceof NotSupportedWidget) {
                NotSupportedWidget notSupportedWidget = (NotSupportedWidget) obj;

                JsonObject jsonObject = element.getAsJsonObject();

                // Clears the keys produced by field serialization. Any of them that were in the
                // original JSON are restored from the stored entries by the loop below.
                jsonObject.remove("values");
                jsonObject.remove("pins");
                //below values are removed during serialization
                jsonObject.remove("pin");
                jsonObject.remove("pinType");

                // Primitives are re-added by kind, so numbers stay numbers and booleans stay
                // booleans. Objects, arrays and JSON null go back unchanged, and a stored key
                // overwrites a key written by field serialization.
                for (Map.Entry<String, JsonElement> entry : notSupportedWidget.getValues().entrySet()) {
                    JsonElement jsonElement = entry.getValue();
                    if (jsonElement.isJsonPrimitive()) {
                        JsonPrimitive prim = jsonElement.getAsJsonPrimitive();
                        if (prim.isBoolean()) { //check if is boolean
                            jsonObject.addProperty(entry.getKey(), prim.getAsBoolean());
                        } else if (prim.isNumber()) { //check if is number
                            jsonObject.addProperty(entry.getKey(), prim.getAsNumber());
                        } else if (prim.isString()) { //else should be a string
                            jsonObject.addProperty(entry.getKey(), prim.getAsString());
                        }
                    } else {
                        jsonObject.add(entry.getKey(), jsonElement);
                    }
                }
            }

            if (obj instanceof SuperGraph) {
                SuperGraph graph = (SuperGraph) obj;
                ArrayList<GraphDataStream> dataStreams = graph.getDataStreams();
                if (!dataStreams.isEmpty()) {
                    JsonObject jsonObject = element.getAsJsonObject();
                    JsonArray jDataStreams = jsonObject.getAsJsonArray("dataStreams");
                    // Walks the JSON array by index into the model list, so the array must be
                    // present and no longer than the list.
                    int dsCount = jDataStreams.size();
                    for (int i = 0; i < dsCount; i++) {
                        JsonObject jDSObject = jDataStreams.get(i).getAsJsonObject();
                        GraphDataStream graphDataStream = dataStreams.get(i);
                        jDSObject.addProperty("color", BitmapUtil.convertColorFormat(graphDataStream.getColor()));
                    }
                }
            } else if (obj instanceof DeviceTiles) {
                DeviceTiles tilesWidget = (DeviceTiles) obj;
                ArrayList<TileTemplate> templates = tilesWidget.getTemplates();
                if (!templates.isEmpty()) {
                    JsonObject jsonObject = element.getAsJsonObject();
                    JsonArray jDataStreams = jsonObject.getAsJsonArray("templates");
                    if (jDataStreams != null) {
                        int dsCount = jDataStreams.size();
                        for (int i = 0; i < dsCount; i++) {
                            JsonObject jDSObject = jDataStreams.get(i).getAsJsonObject();
                            TileTemplate graphDataStream = templates.get(i);
                            jDSObject.addProperty("color", BitmapUtil.convertColorFormat(graphDataStream.getColor()));
                        }
                    }
                }
            }

            // Graph widgets drop the "value" key from their output.
            if (obj.getType() == WidgetType.GRAPH) {
                JsonObject jsonObject = element.getAsJsonObject();
                jsonObject.remove("value");
            }
        }

    }

    /**
     * Reading requires an integer "color" on every template, and writing always emits one.
     */
    private static class TileTemplateAdapter implements PostProcessor<TileTemplate> {

        @Override
        public void postDeserialize(TileTemplate obj, JsonElement element, Gson context) {
            JsonObject jsonObject = element.getAsJsonObject();
            JsonElement jColor = jsonObject.get("color");
            int color = jColor.getAsInt();
            obj.setColor(BitmapUtil.encodeColorCode(color));
        }

        @Override
        public void postSerialize(JsonElement element, TileTemplate obj, Gson context) {
            int color = obj.getColor();
            element.getAsJsonObject().addProperty("color", BitmapUtil.convertColorFormat(color));
        }

    }

    /**
     * Same color handling for App objects; the JSON must carry an integer "color".
     */
    private static class AppAdapter implements PostProcessor<App> {

        @Override
        public void postDeserialize(App obj, JsonElement element, Gson context) {
            JsonObject jsonObject = element.getAsJsonObject();
            JsonElement jColor = jsonObject.get("color");
            int color = jColor.getAsInt();
            obj.setColor(BitmapUtil.encodeColorCode(color));
        }

        @Override
        public void postSerialize(JsonElement element, App obj, Gson context) {
            int color = obj.getColor();
            element.getAsJsonObject().addProperty("color", BitmapUtil.convertColorFormat(color));
        }

    }

}
