/*
 * Robolectric tests of small library pieces used by the SDK: bounded random longs, suppressed
 * exceptions, starting coroutines directly, the SQLite open helper and statement wrappers, a
 * corruption handler, and a view model factory with creation extras. The file-level suppression
 * lets these tests reach internal declarations such as kotlinx's ScopeCoroutine. Model and
 * Unregistered are the view models the factory test registers or leaves out.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package sdk

import android.database.sqlite.SQLiteDatabase
import androidx.datastore.core.CorruptionException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.device.InstanceHolder
import app.random.RandomSource
import app.sqlite.FrameworkSQLiteOpenHelperFactory
import app.sqlite.FrameworkSQLiteStatement
import app.transform.NewDataTransform
import app.viewmodel.CreationExtras
import app.viewmodel.MutableExtras
import app.viewmodel.ViewModelFactoryBuilder
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.coroutine.invokeInScope
import sdk.coroutine.startCoroutineDirect
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Carries a value so the test can tell that the factory's initializer built the instance.
 */
class Model(val made: String) : ViewModel()
class Unregistered : ViewModel()

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {
    @Test
    fun nextLongStaysInRange() {
        // The range [10, 18) has eight values, and 400 draws are expected to hit every one but
        // never 18, because the upper bound is excluded.
        val seen = (1..400).map { RandomSource.nextLong(10, 18) }.toSet()
        assertEquals((10L until 18L).toSet(), seen)
        // A negative lower bound still keeps results inside [-5, 7).
        repeat(400) { assertTrue(RandomSource.nextLong(-5, 7) in -5L until 7L) }
        // A width of 2^40 is far beyond Int range, so the long path is exercised.
        repeat(100) { assertTrue(RandomSource.nextLong(0, 1L shl 40) in 0L until (1L shl 40)) }
        // A width of 2^31 is just past Int.MAX_VALUE, so results must still fall between 10 and 10
        // + 2^31, excluding the top.
        repeat(100) { assertTrue(RandomSource.nextLong(10, 10 + (1L shl 31)) in 10L until 10 + (1L shl 31)) }
        // Equal bounds leave an empty range, which is rejected.
        assertThrows(IllegalArgumentException::class.java) { RandomSource.nextLong(5, 5) }
    }

    @Test
    fun suppressorAddsTheSuppressedException() {
        val cause = IllegalStateException("cause")
        val extra = RuntimeException("extra")
        InstanceHolder.instance.addSuppressed(cause, extra)
        assertSame(extra, cause.suppressed.single())
    }

    @Test
    fun coroutineStartsDirectlyAndInScope() {
        val results = mutableListOf<Result<Int>>()
        // Collects each coroutine's outcome in completion order.
        val completion = Continuation<Int>(EmptyCoroutineContext) { results += it }
        val ok: suspend Unit.() -> Int = { 42 }
        val failing: suspend Unit.() -> Int = { throw IllegalStateException("boom") }
        // Neither block suspends, so each finishes during its start call and its result can be
        // indexed right away.
        ok.startCoroutineDirect(Unit, completion)
        failing.startCoroutineDirect(Unit, completion)
        assertEquals(42, results[0].getOrThrow())
        assertTrue(results[1].exceptionOrNull() is IllegalStateException)
        // invokeInScope gives back the block's value directly, here 7.
        assertEquals(7, invokeInScope(ScopeCoroutine(EmptyCoroutineContext, completion), Unit) { 7 })
    }

    @Test
    fun openHelperOpensADatabase() {
        var created = false
        // Version 1 on a new database means onCreate runs once on first open and creates the
        // table.
        val callback = object : SupportSQLiteOpenHelper.Callback(1) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                created = true
                db.execSQL("CREATE TABLE t (id INTEGER PRIMARY KEY, v TEXT)")
            }

            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        val config = SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
            .name("parts.db").callback(callback).build()
        // Asking for the writable database is what opens the file and triggers onCreate.
        val db = FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
        db.execSQL("INSERT INTO t (v) VALUES (?)", arrayOf("row"))
        db.query("SELECT v FROM t").use { it.moveToFirst(); assertEquals("row", it.getString(0)) }
        assertTrue(created)
    }

    @Test
    fun statementInsertsAndUpdates() {
        // A null path gives an in-memory database that disappears with the test.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE t (id INTEGER PRIMARY KEY, v TEXT)")
        val insert = FrameworkSQLiteStatement(db.compileStatement("INSERT INTO t (v) VALUES (?)"))
        insert.bindString(1, "a")
        // The first row in an empty table gets rowid 1, which executeInsert returns.
        assertEquals(1L, insert.executeInsert())
        val update = FrameworkSQLiteStatement(db.compileStatement("UPDATE t SET v = ? WHERE id = ?"))
        update.bindString(1, "b")
        update.bindLong(2, 1)
        // The update matches exactly one row, the one with id 1.
        assertEquals(1, update.executeUpdateDelete())
        // simpleQueryForString reads the first column of the first row, which is the updated "b".
        assertEquals("b", FrameworkSQLiteStatement(db.compileStatement("SELECT v FROM t")).simpleQueryForString())
    }

    @Test
    fun newDataTransformGivesTheProducedData() {
        val transform = NewDataTransform { "fresh:" + it.message }
        // handleCorruption is a suspend call, so it runs in runBlocking. The producer gets the
        // exception, and "bad" becomes "fresh:bad".
        assertEquals("fresh:bad", runBlocking { transform.handleCorruption(CorruptionException("bad")) })
    }

    @Test
    fun factoryCreatesRegisteredModelsThroughViewModelProvider() {
        val builder = ViewModelFactoryBuilder()
        builder.addInitializer(Model::class) { Model("made") }
        val provider = ViewModelProvider(ViewModelStore(), builder.build())
        assertEquals("made", provider.get(Model::class.java).made)
        // A class with no registered initializer makes the factory throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { provider.get(Unregistered::class.java) }
    }

    @Test
    fun mutableExtrasCopiesItsInitialExtras() {
        // Keys are matched by object identity, so the same anonymous object is used to store and
        // read.
        val key = object : CreationExtras.Key {}
        val initial = MutableExtras()
        initial[key] = "first"
        // The copy takes the entries at construction, so the later change to initial does not show
        // in it.
        val copy = MutableExtras(initial)
        initial[key] = "changed"
        assertEquals("first", copy[key])
    }
}
