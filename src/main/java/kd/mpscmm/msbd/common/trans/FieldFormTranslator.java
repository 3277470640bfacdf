/*
 * Turns a dotted field path into the display names of its segments in the given language, joined
 * again by dots.
 */
package kd.mpscmm.msbd.common.trans;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;

public class FieldFormTranslator extends AbstractFormTranslator {

    /**
     * 构造
     *
     * @return 表单翻译器
     */
    public static FieldFormTranslator create(IDataModel model) {
        return new FieldFormTranslator(model, RequestContext.get().getLang().name());
    }

    /**
     * 构造
     *
     * @param model
     * @param langName
     */
    protected FieldFormTranslator(IDataModel model, String langName) {
        super(model, langName);
    }

    @Override
    protected String translate(String langName, MainEntityType dt, String sourceValue) {
        // sourceValue:baseunit.precision
        String[] splitKey = sourceValue.split("\\.");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < splitKey.length; i++) {
            String curSplitKey = splitKey[i];
            String name = curSplitKey;
            if (builder.length() != 0) {
                builder.append(".");
            }
            // Example: for baseunit.precision, baseunit is found on dt and shows its display name;
            // precision is not, so it is looked up on the base-data entity that baseunit refers
            // to.
            IDataEntityProperty property = dt.findProperty(curSplitKey);
            // A missing first segment, or a missing later segment whose previous segment is not
            // base data, keeps its raw key; only the immediately preceding segment is checked, and
            // it is looked up on dt itself.
            if (property == null && i > 0) {
                //for example:baseunit.precision,cannot find precision from
                // master(material-len-1)
                IDataEntityProperty preProperty = dt.findProperty(splitKey[i - 1]);
                if (preProperty instanceof BasedataProp) {
                    BasedataProp prop = (BasedataProp)preProperty;
                    MainEntityType baseDt = EntityMetadataCache.getDataEntityType(prop.getBaseEntityId());
                    // A segment absent from the base-data entity keeps its raw key as well.
                    IDataEntityProperty baseProperty = baseDt.findProperty(curSplitKey);
                    if (baseProperty != null) {
                        name = baseProperty.getDisplayName().get(langName);
                    }
                }
            } else if (property != null) {
                name = property.getDisplayName().get(langName);
                // An empty display name makes zh_CN return the whole source path unchanged, which
                // the entry-level caller then leaves unwritten; other languages fall back to the
                // property's own name.
                if (StringUtils.isEmpty(name)) {
                    if ("zh_CN".equals(langName)) {
                        return sourceValue;
                    } else
                        name = property.getName();
                }
            }
            builder.append(name);
        }
        return builder.toString();
    }

}
