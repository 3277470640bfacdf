/*
 * Translates a comma-separated list of operation keys into the localized names of those operations
 * for the current language.
 */
package kd.mpscmm.msbd.common.trans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

import org.apache.commons.lang.StringUtils;

public class OpNameFormTranslator extends AbstractFormTranslator {

    /**
     * 创建一个对象
     *
     * @param model 数据模型
     * @return 对象
     */
    public static OpNameFormTranslator create(IDataModel model) {
        return new OpNameFormTranslator(model, RequestContext.get().getLang().name());
    }

    /**
     * 构造
     *
     * @param model
     * @param langName
     */
    protected OpNameFormTranslator(IDataModel model, String langName) {
        super(model, langName);
    }

    @Override
    protected String translate(String langName, MainEntityType dt, String sourceValue) {

        // Builds an index from each operation key on the entity to that operation's name map; if a
        // key repeats, the last entry wins.
        Map<String, Map<String, String>> opDesc = new HashMap<>(16);
        List<Map<String, Object>> ops = EntityMetadataCache.getDataEntityOperate(dt.getName());
        for (Map<String, Object> op : ops) {
            String key = (String)op.get("key");
            @SuppressWarnings("unchecked")
            Map<String, String> obj = (Map<String, String>)op.get("name");
            opDesc.put(key, obj);
        }

        List<String> filterOp = Arrays.asList(sourceValue.split(","));
        List<String> transOps = new ArrayList<>(16);
        // Keys are matched exactly after splitting on commas, so surrounding spaces prevent a
        // match; unknown keys and names missing for the language are dropped, and repeated keys
        // are kept.
        for (String op : filterOp) {
            Map<String, String> opInfo = opDesc.get(op);
            if (opInfo != null) {
                String transOp = opInfo.get(langName);
                if (transOp != null) {
                    transOps.add(transOp);
                }
            }
        }
        // Names are joined with a comma; when nothing matches, an empty string is returned, and
        // because it differs from the source, the entry-level caller still writes it.
        return StringUtils.join(transOps, ',');
    }
}
