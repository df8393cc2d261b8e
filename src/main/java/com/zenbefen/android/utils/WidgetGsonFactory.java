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

import java.util.ArrayList;
import java.util.Map;

/**
 * Json parser helper class for special logic of json<->widget object mapping.
 *
 */
public final class WidgetGsonFactory {

    /**
     * Built on first use by getGson and reused after that; there is no locking, so two threads
     * calling getGson at once may each build one.
     */
    private static com.google.a.f_2 cachedGson = null;

    /**
     * The JSON type fix-up runs before the class is chosen, so an old one-axis joystick is read as
     * a two-axis joystick.
     */
    public static com.google.a.f_2 createGson() {
        return createTypeAdapterBuilder()
                .a(Widget.class, new c.a.e_2<Widget>() {
                    @Override
                    public void a(Class<? extends Widget> widgetSuperClass, com.google.a.l data, com.google.a.f_2 context) {
                        com.google.a.o jObject = data.l();
                        //Handling 1-axis joystick to two-axis joystick conversion if type = 1-axis joystick
                        com.google.a.l jType = jObject.c("type");
                        // A missing "type" key makes jType null and this call throws, so every
                        // widget object must carry a type.
                        String type = jType.c();
                        WidgetType widgetType = WidgetType.find(type);
                        // Only ONE_AXIS_JOYSTICK is rewritten; every other type passes through
                        // unchanged.
                        if (widgetType == WidgetType.ONE_AXIS_JOYSTICK) {
                            jObject.a("type", WidgetType.TWO_AXIS_JOYSTICK.toString());
                        }
                    }
                })
                .a(Widget.class, new WidgetAdapter())
                .a(App.class, new AppAdapter())
                .a(TileTemplate.class, new TileTemplateAdapter())
                .a()
                .a(com.google.a.d_2.IDENTITY)
                .b();
    }

    public static com.google.a.f_2 getGson() {
        if (cachedGson == null)
            cachedGson = createGson();

        return cachedGson;
    }

    /**
     * Same as createGson, plus the exclusion strategy below, so the two builders must be kept in
     * step when adapters change.
     */
    public static com.google.a.f_2 createGsonWithExclusion() {
        return createTypeAdapterBuilder()
                .a(Widget.class, new c.a.e_2<Widget>() {
                    @Override
                    public void a(Class<? extends Widget> widgetSuperClass, com.google.a.l data, com.google.a.f_2 context) {
                        com.google.a.o jObject = data.l();
                        //Handling 1-axis jostick to two-axis joystick conversion if type = 1-axis joystick
                        com.google.a.l jType = jObject.c("type");
                        String type = jType.c();
                        WidgetType widgetType = WidgetType.find(type);
                        if (widgetType == WidgetType.ONE_AXIS_JOYSTICK) {
                            jObject.a("type", WidgetType.TWO_AXIS_JOYSTICK.toString());
                        }
                    }
                })
                .a(Widget.class, new WidgetAdapter())
                .a(App.class, new AppAdapter())
                .a(TileTemplate.class, new TileTemplateAdapter())
                .a()
                .a(new com.google.a.b_2() {
                    @Override
                    public boolean a(com.google.a.c_2 f) {
                        // Any field carrying that annotation is left out of both reading and
                        // writing.
                        return f.a(com.google.a.a.a_2.class) != null;
                    }

                    @Override
                    public boolean a(Class<?> clazz) {
                        // No class is skipped as a whole; only the field rule above applies.
                        return false;
                    }
                })
                .a(com.google.a.d_2.IDENTITY)
                .b();
    }

    /**
     * No widget, action, condition or color adapters are registered here, so widget JSON read with
     * this instance is not converted.
     */
    public static com.google.a.f_2 createPlainGson() {
        return new c.a.c_2()
                .a()
                .a(com.google.a.d_2.IDENTITY)
                .b();
    }

    /**
     * Shared base for createGson and createGsonWithExclusion: picks the concrete class from the
     * "type" field of the JSON.
     */
    private static c.a.c_2 createTypeAdapterBuilder() {
        return new c.a.c_2()
                .a(Widget.class, new c.a.f_2<Widget>() {
                    @Override
                    public Class<? extends Widget> a(com.google.a.l data) {
                        com.google.a.o jObject = data.l();
                        com.google.a.l jType = jObject.c("type");
                        String type = jType.c();
                        WidgetType widgetType = WidgetType.find(type);

                        // The concrete Widget class comes from the type enum, so an unknown type
                        // depends on what find returns for it.
                        return widgetType.getControlClass();
                    }
                })
                .a(BaseAction.class, new c.a.f_2<BaseAction>() {
                    @Override
                    public Class<? extends BaseAction> a(com.google.a.l element) {
                        com.google.a.o jsonObject = element.l();
                        com.google.a.l jType = jsonObject.c("type");
                        String type = jType.c();
                        ActionType widgetType = ActionType.find(type);

                        return widgetType.getActionClass();
                    }
                })
                .a(BaseCondition.class, new c.a.f_2<BaseCondition>() {
                    @Override
                    public Class<? extends BaseCondition> a(com.google.a.l element) {
                        com.google.a.o jsonObject = element.l();
                        com.google.a.l jType = jsonObject.c("type");
                        String type = jType.c();
                        ConditionType widgetType = ConditionType.find(type);

                        return widgetType.getConditionClass();
                    }
                })
                .a(Widget.class, new RangedWidgetAdapter())
                .a(SplitPin.class, new SplitPinAdapter());
    }

    private static final class RangedWidgetAdapter implements c.a.d_2<Widget> {

        @Override
        public void a(Widget obj, com.google.a.l element, com.google.a.f_2 context) {

        }

        @Override
        public void a(com.google.a.l element, Widget obj, com.google.a.f_2 context) {
            if (obj instanceof RangedOnePinWidget) {
                RangedOnePinWidget ranged = (RangedOnePinWidget) obj;
                com.google.a.o jsonObject = element.l();
                // The existing min and max are removed before being added back, so the written
                // values always come from the getters.
                jsonObject.a("min");
                jsonObject.a("max");

                // Runs for every RangedOnePinWidget on write; nothing is done on read.
                jsonObject.a("min", ranged.getMin());
                jsonObject.a("max", ranged.getMax());
            }
        }

    }

    private static final class SplitPinAdapter implements c.a.d_2<SplitPin> {

        @Override
        public void a(SplitPin obj, com.google.a.l element, com.google.a.f_2 context) {

        }

        @Override
        public void a(com.google.a.l element, SplitPin obj, com.google.a.f_2 context) {
            // A null SplitPin leaves the JSON as written.
            if (obj != null) {
                com.google.a.o jsonObject = element.l();
                jsonObject.a("min");
                jsonObject.a("max");

                jsonObject.a("min", obj.getMin());
                jsonObject.a("max", obj.getMax());
            }
        }

    }

    /**
     * Converts colors between the int form used on the object and the JSON form, and keeps unknown
     * widget JSON so it can be written back.
     */
    private static class WidgetAdapter implements c.a.d_2<Widget> {

        @Override
        public void a(Widget obj, com.google.a.l element, com.google.a.f_2 context) {
            // Read before the NotSupportedWidget branch so a null type there can be replaced by
            // NOT_SUPPORTED.
            WidgetType widgetType = obj.getType();

            if (obj instanceof ColorWidget) {
                ColorWidget colorWidget = (ColorWidget) obj;
                com.google.a.o jsonObject = element.l();
                com.google.a.l jColor = jsonObject.c("color");
                if (jColor != null) {
                    int color = jColor.f();
                    colorWidget.setColor(BitmapUtil.encodeColorCode(color));
                }
            } else if (obj instanceof NotSupportedWidget) {

                com.google.a.o jsonObject = element.l();
                NotSupportedWidget notSupportedWidget = (NotSupportedWidget) obj;
                // Every key of the raw JSON is kept on the object so it can be written back
                // unchanged.
                for (Map.Entry<String, com.google.a.l> entry : jsonObject.a()) {
                    notSupportedWidget.addValue(entry.getKey(), entry.getValue());
                }

                if (widgetType == null) {
                    notSupportedWidget.setType(WidgetType.NOT_SUPPORTED);
                }
            }

            if (obj instanceof SuperGraph) {
                SuperGraph graph = (SuperGraph) obj;
                ArrayList<GraphDataStream> dataStreams = graph.getDataStreams();
                // Indexes of the JSON "dataStreams" array and of the object list are matched one
                // to one; a JSON array longer than the list will throw.
                if (!dataStreams.isEmpty()) {
                    com.google.a.o jsonObject = element.l();
                    com.google.a.i jDataStreams = jsonObject.e("dataStreams");
                    int dsCount = jDataStreams.a();
                    for (int i = 0; i < dsCount; i++) {
                        com.google.a.o jDSObject = jDataStreams.a(i).l();
                        com.google.a.l jDSColor = jDSObject.c("color");
                        // A data stream without a color keeps whatever color the object already
                        // has.
                        if (jDSColor == null)
                            continue;
                        int dsColor = jDSColor.f();
                        dataStreams.get(i).setColor(BitmapUtil.encodeColorCode(dsColor));
                    }
                }
            } else if (obj instanceof DeviceTiles) {
                DeviceTiles tilesWidget = (DeviceTiles) obj;
                ArrayList<TileTemplate> templates = tilesWidget.getTemplates();

                if (!templates.isEmpty()) {
                    com.google.a.o jsonObject = element.l();
                    com.google.a.i jDataStreams = jsonObject.e("templates");
                    // Unlike dataStreams, a missing "templates" array is allowed here.
                    if (jDataStreams != null) {
                        int dsCount = jDataStreams.a();
                        for (int i = 0; i < dsCount; i++) {
                            com.google.a.o jDSObject = jDataStreams.a(i).l();
                            com.google.a.l jDSColor = jDSObject.c("color");

                            if (jDSColor == null)
                                continue;

                            int dsColor = jDSColor.f();

                            templates.get(i).setColor(BitmapUtil.encodeColorCode(dsColor));
                        }
                    }
                }
            }

            if (obj instanceof FrequencyWidget) {
                FrequencyWidget frequencyWidget = (FrequencyWidget) obj;
                int frequency = frequencyWidget.getFrequency();
                // Frequencies from 1 to 999 are raised to 1000; 0 and values of 1000 or more are
                // kept, for example 500 becomes 1000 and 0 stays 0.
                if (frequency > 0 && frequency < 1000) {
                    frequencyWidget.setFrequency(1000);
                }
            }

            // Pin mode is always reset from the widget type, whatever the JSON said.
            obj.setPinMode(obj.getType().getPinMode());
        }

        @Override
        public void a(com.google.a.l element, Widget obj, com.google.a.f_2 context) {
            if (obj instanceof ColorWidget) {
                ColorWidget colorWidget = (ColorWidget) obj;
                int color = colorWidget.getColor();
                element.l().a("color", BitmapUtil.convertColorFormat(color));
            } else if (obj instanceof NotSupportedWidget) {
                NotSupportedWidget notSupportedWidget = (NotSupportedWidget) obj;

                com.google.a.o jsonObject = element.l();

                // These keys are cleared first so only what the widget kept in its values map is
                // written.
                jsonObject.a("values");
                jsonObject.a("pins");
                //below values are removed during serialization
                jsonObject.a("pin");
                jsonObject.a("pinType");

                for (Map.Entry<String, com.google.a.l> entry : notSupportedWidget.getValues().entrySet()) {
                    com.google.a.l jsonElement = entry.getValue();
                    // Primitives are written back with their own kind, boolean, number or string,
                    // in that order of checks; other elements are written as they are.
                    if (jsonElement.j()) {
                        com.google.a.r prim = jsonElement.n();
                        if (prim.a()) { //check if is boolean
                            jsonObject.a(entry.getKey(), prim.g());
                        } else if (prim.p()) { //check if is number
                            jsonObject.a(entry.getKey(), prim.b());
                        } else if (prim.q()) { //else should be a string
                            jsonObject.a(entry.getKey(), prim.c());
                        }
                    } else {
                        jsonObject.a(entry.getKey(), jsonElement);
                    }
                }
            }

            if (obj instanceof SuperGraph) {
                SuperGraph graph = (SuperGraph) obj;
                ArrayList<GraphDataStream> dataStreams = graph.getDataStreams();
                if (!dataStreams.isEmpty()) {
                    com.google.a.o jsonObject = element.l();
                    com.google.a.i jDataStreams = jsonObject.e("dataStreams");
                    int dsCount = jDataStreams.a();
                    for (int i = 0; i < dsCount; i++) {
                        com.google.a.o jDSObject = jDataStreams.a(i).l();
                        GraphDataStream graphDataStream = dataStreams.get(i);
                        jDSObject.a("color", BitmapUtil.convertColorFormat(graphDataStream.getColor()));
                    }
                }
            } else if (obj instanceof DeviceTiles) {
                DeviceTiles tilesWidget = (DeviceTiles) obj;
                ArrayList<TileTemplate> templates = tilesWidget.getTemplates();
                if (!templates.isEmpty()) {
                    com.google.a.o jsonObject = element.l();
                    com.google.a.i jDataStreams = jsonObject.e("templates");
                    if (jDataStreams != null) {
                        int dsCount = jDataStreams.a();
                        for (int i = 0; i < dsCount; i++) {
                            com.google.a.o jDSObject = jDataStreams.a(i).l();
                            TileTemplate graphDataStream = templates.get(i);
                            jDSObject.a("color", BitmapUtil.convertColorFormat(graphDataStream.getColor()));
                        }
                    }
                }
            }

            // Graph widgets never write a "value" key.
            if (obj.getType() == WidgetType.GRAPH) {
                com.google.a.o jsonObject = element.l();
                jsonObject.a("value");
            }
        }

    }

    private static class TileTemplateAdapter implements c.a.d_2<TileTemplate> {

        @Override
        public void a(TileTemplate obj, com.google.a.l element, com.google.a.f_2 context) {
            com.google.a.o jsonObject = element.l();
            com.google.a.l jColor = jsonObject.c("color");
            // A missing "color" key makes jColor null and this call throws, so templates must
            // carry a color.
            int color = jColor.f();
            obj.setColor(BitmapUtil.encodeColorCode(color));
        }

        @Override
        public void a(com.google.a.l element, TileTemplate obj, com.google.a.f_2 context) {
            int color = obj.getColor();
            element.l().a("color", BitmapUtil.convertColorFormat(color));
        }

    }

    private static class AppAdapter implements c.a.d_2<App> {

        @Override
        public void a(App obj, com.google.a.l element, com.google.a.f_2 context) {
            com.google.a.o jsonObject = element.l();
            com.google.a.l jColor = jsonObject.c("color");
            // Same rule as in TileTemplateAdapter: an App without "color" throws here.
            int color = jColor.f();
            obj.setColor(BitmapUtil.encodeColorCode(color));
        }

        @Override
        public void a(com.google.a.l element, App obj, com.google.a.f_2 context) {
            int color = obj.getColor();
            element.l().a("color", BitmapUtil.convertColorFormat(color));
        }

    }

}
