package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.pelratix.bim.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe abstrata de base para os DAOs
 * @param <T> O tipo da entidade que o DAO orienta
 */
public abstract class BaseDAO<T extends BaseModel> {

    /**
     * Set by each subclass's getInstance. Every method here expects it to be open.
     */
    protected SQLiteDatabase db;

    /**
     * Inclui a entidade na base de dados
     * @param obj Instância da entidade que será salva
     */
    public void Save(T obj) {
        // Failures are printed and swallowed. When the insert throws, setId is skipped and obj
        // keeps its previous id.
        try {
            long id = db.insertOrThrow(getTableName(), null, getContentValues(obj));
            obj.setId(id);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * One transaction covers the whole list. db.insert returns -1 instead of throwing, so a
     * rejected row is skipped and the others still commit. Generated ids are not written back to
     * the objects.
     */
    public void SaveList(List<T> listObj){
        db.beginTransaction();
        try {
            for (T obj : listObj) {
                db.insert(getTableName(), null, getContentValues(obj));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Unlike Save, an insert failure reaches the caller.
     */
    public T SaveGetId(T obj) {
        long id = db.insertOrThrow(getTableName(), null, getContentValues(obj));
        obj.setId(id);
        return obj;
    }

    /**
     * Atualiza a entidade na base de dados
     * @param obj Instância da entidade que será atualizada
     */
    public void Update(T obj) {
        // Rows are matched by id only, so obj must carry the id it was stored with.
        db.update(getTableName(), getContentValues(obj),
                "id=" + obj.getId(), null);
    }

    /**
     * Marca como favorita a entidade deste caminho (tabelas de objetos, com path e favorite)
     * @param path Caminho do objeto no repositório
     */
    public void updateFavorite(String path) {
        db.execSQL("update " + getTableName() + " set favorite = 1 where path = ?", new Object[]{path});
    }

    /**
     * Remove a entidade da base de dados
     * @param obj Instância da entidade que será removida
     */
    public void Delete(T obj) {
        db.delete(getTableName(), "id=" + obj.getId(), null);
    }

    /**
     * Busca e retorna a entidade cujo ID seja igual ao parâmetro passado
     * @param idSerial Número identificador
     * @return A entidade com o ID especificado
     */
    public T findOneById(Long idSerial) {
        // Returns null when no row has this id. A null idSerial becomes "id=null", which matches
        // no row.
        T obj = null;
        Cursor c = db.query(getTableName(), null, "id=" + idSerial, null,
                null, null, null);
        try {
            if (c.getCount() != 0) {
                c.moveToFirst();
                obj = fillObject(c);
            }
        } finally {
            c.close();
        }
        return obj;
    }

    /**
     * Busca e retorna todas as entidades da tabela
     * @return Uma lista de entidades com todos os registros da tabela
     */
    public List<T> findAll() {
        List<T> list = new ArrayList<T>();
        Cursor c = db.query(getTableName(), null, null, null, null, null, null);
        try {
            // The first row is read before the loop, and isLast stops it after the final row. The
            // count check keeps an empty result from being read.
            if (c.getCount() > 0) {
                c.moveToFirst();
                list.add(fillObject(c));

                while (!c.isLast()) {
                    c.moveToNext();
                    list.add(fillObject(c));
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Método utilizado para retornar o nome da tabela em que os dados estão salvos
     * @return O nome da tabela
     */
    protected abstract String getTableName();

    /**
     * Método utilizado para construir os valores que serão salvos no BD
     * associados as colunas onde estes valores devem ser persistidos.
     * @param obj Instância da entidade
     * @return o conjunto de valores para salvar
     */
    protected abstract ContentValues getContentValues(T obj);

    /**
     * Método utilizado para preencher os campos de um objeto,
     * inclusive o ID, durante a consulta ao BD.
     *
     * Sua implementação varia de acordo com o DAO
     *
     * @param c Cursor do SQLite com os valores do banco de dados
     * @return A entidade com os valores preenchidos
     */
    protected abstract T fillObject(Cursor c);

}
