package androidx.databinding;

/**
 * The mapper DataBindingUtil creates by this name. It hands on to the app's own mapper, and
 * MergedDataBinderMapper adds the mappers that one lists in collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.norratix.earbuds.hearclarity.DataBinderMapperImpl());
  }
}
