/*
 * Maps MediaInfoRecord onto the MediaInfoDBModel table, which has an auto-increment integer id,
 * three text columns, an integer status and an index on path. Rows are written by binding fields
 * into prepared statements by position, and read back by column name from a cursor. There are two
 * insert forms, one without id and one with id, plus an update that rewrites all columns by id.
 * Existence is checked by counting rows with the model's id.
 */
package com.ss.android.eyeu.gallery;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Table mapping for MediaInfoRecord; the overrides forward to the typed helpers below.
 */
@SuppressWarnings("ALL")
public final class MediaInfoRecordAdapter extends ModelAdapter{
    public static final Property<Long> idColumn = new Property<Long>(MediaInfoRecord.class, "id");
    public static final Property<String> pathColumn = new Property<String>(MediaInfoRecord.class, "path");
    /**
     * Property names are the SQL column names, which differ from the field names, such as
     * original_path for originalPath.
     */
    public static final Property<String> originalPathColumn = new Property<String>(MediaInfoRecord.class, "original_path");
    public static final Property<String> mediaInfoColumn = new Property<String>(MediaInfoRecord.class, "media_info");
    public static final Property<Integer> statusColumn = new Property<Integer>(MediaInfoRecord.class, "status");
    public static final IProperty[] allColumns = new IProperty[]{idColumn, pathColumn, originalPathColumn, mediaInfoColumn, statusColumn};

    /**
     * A non-unique index over the path column.
     */
    public static final IndexProperty<MediaInfoRecord> pathIndex = new IndexProperty("pathIndex", false, MediaInfoRecord.class, pathColumn);

    @Override
    public Object newInstance() {
        return createInstance();
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement statement, Object model) {
        bindUpdateValues(statement, (MediaInfoRecord) model);
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement statement, Object model, int start) {
        bindValues(statement, (MediaInfoRecord) model, start);
    }

    @Override
    public void loadFromCursor(FlowCursor cursor, Object model) {
        bindFromCursor(cursor, (MediaInfoRecord) model);
    }

    @Override
    public void updateAutoIncrement(Object model, Number numberId) {
        setId((MediaInfoRecord) model, numberId);
    }

    @Override
    public boolean exists(Object model, DatabaseWrapper databaseWrapper) {
        return existsInDatabase((MediaInfoRecord) model, databaseWrapper);
    }

    @Override
    public Number getAutoIncrementingId(Object model) {
        return getId((MediaInfoRecord) model);
    }

    @Override
    public void bindToStatement(DatabaseStatement statement, Object model) {
        bindInsertValues(statement, (MediaInfoRecord) model);
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(Object model) {
        return getPrimaryConditionClause((MediaInfoRecord) model);
    }

    public MediaInfoRecordAdapter(DatabaseDefinition holderDatabase) {
        super(holderDatabase);
    }

    @Override
    public final Class<MediaInfoRecord> getModelClass() {
        return MediaInfoRecord.class;
    }

    @Override
    public final String getTableName() {
        // The table name includes backticks, so it can be pasted straight into SQL text.
        return "`MediaInfoDBModel`";
    }

    public final MediaInfoRecord createInstance() {
        return new MediaInfoRecord();
    }

    public final void setId(MediaInfoRecord model, Number numberId) {
        // Called through updateAutoIncrement once an insert has produced the new row id.
        model.id = numberId.longValue();
    }

    public final Number getId(MediaInfoRecord model) {
        return Long.valueOf(model.id);
    }

    @Override
    public final ModelSaver<MediaInfoRecord> createSingleModelSaver() {
        // Uses the saver meant for tables whose id column is AUTOINCREMENT.
        return new AutoIncrementModelSaver<MediaInfoRecord>();
    }

    /**
     * Binds the four non-id columns starting at position start + 1. With start 0 they fill the
     * four placeholders of the id-less insert. With start 1 they fill positions 2 to 5, after the
     * id.
     */
    public final void bindValues(DatabaseStatement statement, MediaInfoRecord model, int start) {
        statement.bindStringOrNull(1 + start, model.path);
        statement.bindStringOrNull(2 + start, model.originalPath);
        statement.bindStringOrNull(3 + start, model.mediaInfoJson);
        statement.bindLong(4 + start, model.status);
    }

    public final void bindInsertValues(DatabaseStatement statement, MediaInfoRecord model) {
        // Position 1 holds the id for the five-column insert, so the shared binder is shifted by
        // one.
        statement.bindLong(1, model.id);
        bindValues(statement, model, 1);
    }

    public final void bindUpdateValues(DatabaseStatement statement, MediaInfoRecord model) {
        // Six placeholders: the id in position 1 for SET, the four columns in positions 2 to 5,
        // and the id again in position 6 for WHERE, so the row keeps its key.
        statement.bindLong(1, model.id);
        statement.bindStringOrNull(2, model.path);
        statement.bindStringOrNull(3, model.originalPath);
        statement.bindStringOrNull(4, model.mediaInfoJson);
        statement.bindLong(5, model.status);
        statement.bindLong(6, model.id);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `MediaInfoDBModel`(`path`,`original_path`,`media_info`,`status`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // The same insert with an explicit id column, matching the five positions bound by
        // bindInsertValues.
        return "INSERT INTO `MediaInfoDBModel`(`id`,`path`,`original_path`,`media_info`,`status`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `MediaInfoDBModel` SET `id`=?,`path`=?,`original_path`=?,`media_info`=?,`status`=? WHERE `id`=?";
    }

    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `MediaInfoDBModel`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `path` TEXT, `original_path` TEXT, `media_info` TEXT, `status` INTEGER)";
    }

    public final void bindFromCursor(FlowCursor cursor, MediaInfoRecord model) {
        // Columns that are missing or NULL fall back to defaults, 0 for numbers and null for
        // strings.
        model.id = cursor.getLongOrDefault("id");
        model.path = cursor.getStringOrDefault("path");
        model.originalPath = cursor.getStringOrDefault("original_path");
        model.mediaInfoJson = cursor.getStringOrDefault("media_info");
        model.status = cursor.getIntOrDefault("status");
    }

    public final boolean existsInDatabase(MediaInfoRecord model, DatabaseWrapper databaseWrapper) {
        // An id of 0 or less means the row was never saved, so it reports false without querying.
        return model.id > 0 && SQLite.selectCountOf().from(MediaInfoRecord.class).where(getPrimaryConditionClause(model)).hasData(databaseWrapper);
    }

    public final OperatorGroup getPrimaryConditionClause(MediaInfoRecord model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(MediaInfoRecordAdapter.idColumn.eq(model.id));
        return clause;
    }
}
