/*
 * Describes the whole on-disk schema of a Room database with fourteen tables, and lets Room create
 * it, check it and watch it for changes. When Room opens the database it calls createOpenDelegate
 * and drives the returned delegate. createAllTables builds an empty database, and dropAllTables
 * clears the way for a rebuild. onValidateSchema compares every table on disk with the layout
 * written here and refuses to open on the first difference, and onOpen starts change tracking. The
 * invalidation tracker, clearAllTables and the CREATE statements each repeat the same table names,
 * so adding or renaming a table means changing all of them together. The one DAO is built lazily
 * and shared.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class ArianaDatabase_Impl : ArianaDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so the DAO is built once on the first arianaDao() call,
   * and concurrent first callers all receive that same instance.
   */
  private val _arianaDao: Lazy<ArianaDao> = lazy {
    // The DAO gets this database so that all of its queries, transactions and change notifications
    // go through the same connection pool and invalidation tracker.
    ArianaDao_Impl(this)
  }

  /**
   * Room calls this while opening the database, and the delegate it returns owns every schema
   * decision. It creates tables on a fresh file, drops them for a destructive rebuild, validates
   * them after creation or migration, and runs the open hook.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version, 2. The second is the identity hash, which must
    // equal the string that createAllTables writes into room_master_table, or Room will not trust
    // an existing file. The third is a second hash that the same identity check also accepts.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "cb633d70d61adac3a07393c9d7c8879e", "dbce83b5d272f9b67b47109f6ad1407b") {
      // Runs on a database that has no schema yet. Every statement uses IF NOT EXISTS, so a
      // partial earlier run does not make a rerun fail. Each table is created before its indices
      // because an index needs its table to exist.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Text primary key on id. Nothing at the SQL level makes email or phone unique, so two
        // users can share them unless the callers prevent it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` TEXT NOT NULL, `fullName` TEXT NOT NULL, `phone` TEXT NOT NULL, `email` TEXT NOT NULL, `passwordHash` TEXT NOT NULL, `role` TEXT NOT NULL, `currency` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `avatarUrl` TEXT, `createdAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Money is held as an integer count of minor units in balanceMinor. There is no foreign
        // key to users, so the database does not check userId against existing users.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `wallets` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `currency` TEXT NOT NULL, `balanceMinor` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The unique index allows at most one wallet row per userId, and inserting a second wallet
        // for the same user violates it. The validation below must list this index with unique set
        // to true.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_wallets_userId` ON `wallets` (`userId`)")
        // Categories and banners have no indices besides the primary key, so any filtering or
        // ordering by sortOrder scans the table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL, `slug` TEXT NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `banners` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `badge` TEXT NOT NULL, `imageKey` TEXT NOT NULL, `targetGameId` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `games` (`id` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `name` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `description` TEXT NOT NULL, `imageKey` TEXT NOT NULL, `badgeText` TEXT NOT NULL, `serviceType` TEXT NOT NULL, `requiresPlayerId` INTEGER NOT NULL, `isPopular` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // brandColorHex is stored as an INTEGER, so any colour value is kept in numeric form
        // rather than as text.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `providers` (`id` TEXT NOT NULL, `code` TEXT NOT NULL, `name` TEXT NOT NULL, `persianName` TEXT NOT NULL, `brandColorHex` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // catalogVisible and imageKey are the only columns in the schema with SQL defaults. An
        // INSERT that omits them gets the declared default, for example 0 for catalogVisible.
        // These default texts must match the defaults in the products validation exactly, or an
        // existing file will be rejected.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `products` (`id` TEXT NOT NULL, `gameId` TEXT NOT NULL, `providerId` TEXT, `title` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `tabGroup` TEXT NOT NULL, `amountLabel` TEXT NOT NULL, `validityLabel` TEXT, `description` TEXT NOT NULL, `priceAfn` INTEGER NOT NULL, `priceUsdMinor` INTEGER NOT NULL, `priceToman` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `catalogVisible` INTEGER NOT NULL DEFAULT 0, `imageKey` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`))")
        // Plain, non-unique indices on gameId and providerId speed up lookups by either key.
        // providerId is nullable, and rows with NULL are still indexed.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_products_gameId` ON `products` (`gameId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_products_providerId` ON `products` (`providerId`)")
        // An order copies productTitle, packageLabel, serviceType, imageKey and the price into its
        // own row, so it does not depend on the products table at read time.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`id` TEXT NOT NULL, `orderNumber` TEXT NOT NULL, `userId` TEXT NOT NULL, `productId` TEXT NOT NULL, `productTitle` TEXT NOT NULL, `packageLabel` TEXT NOT NULL, `serviceType` TEXT NOT NULL, `recipientId` TEXT NOT NULL, `notes` TEXT NOT NULL, `currency` TEXT NOT NULL, `priceMinor` INTEGER NOT NULL, `status` TEXT NOT NULL, `rejectionReason` TEXT, `idempotencyKey` TEXT NOT NULL, `imageKey` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Non-unique index on userId, so listing a user's orders does not scan the table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_orders_userId` ON `orders` (`userId`)")
        // The unique idempotencyKey means a second insert with the same key violates the
        // constraint and cannot add a duplicate order row.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_orders_idempotencyKey` ON `orders` (`idempotencyKey`)")
        // orderNumber is also unique, so two orders can never share a number at the database
        // level.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_orders_orderNumber` ON `orders` (`orderNumber`)")
        // fromStatus is the only nullable column here. Every row must name a toStatus, a changedBy
        // and a note, even if the note is empty text.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `order_status_history` (`id` TEXT NOT NULL, `orderId` TEXT NOT NULL, `fromStatus` TEXT, `toStatus` TEXT NOT NULL, `changedBy` TEXT NOT NULL, `note` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Non-unique index on orderId, so one order can have many history rows and they can be
        // fetched without a table scan.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_order_status_history_orderId` ON `order_status_history` (`orderId`)")
        // Each ledger row stores the wallet balance before and after the entry next to amountMinor
        // and isCredit. For example, a credit of 500 on a balance of 1000 is stored as before 1000
        // and after 1500. The schema itself does not check that these figures agree.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ledger_transactions` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `walletId` TEXT NOT NULL, `type` TEXT NOT NULL, `amountMinor` INTEGER NOT NULL, `isCredit` INTEGER NOT NULL, `currency` TEXT NOT NULL, `balanceBeforeMinor` INTEGER NOT NULL, `balanceAfterMinor` INTEGER NOT NULL, `referenceId` TEXT NOT NULL, `notes` TEXT NOT NULL, `adminId` TEXT, `idempotencyKey` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ledger_transactions_userId` ON `ledger_transactions` (`userId`)")
        // A unique idempotencyKey means a repeated posting with the same key is refused, so the
        // same ledger entry cannot be written twice.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ledger_transactions_idempotencyKey` ON `ledger_transactions` (`idempotencyKey`)")
        // receiptUri, adminNote and reviewedAtEpochMs are nullable, so a request can be stored
        // before any receipt or review exists.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `deposit_requests` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `userName` TEXT NOT NULL, `currency` TEXT NOT NULL, `amountMinor` INTEGER NOT NULL, `paymentReference` TEXT NOT NULL, `notes` TEXT NOT NULL, `receiptUri` TEXT, `status` TEXT NOT NULL, `adminNote` TEXT, `createdAtEpochMs` INTEGER NOT NULL, `reviewedAtEpochMs` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_deposit_requests_userId` ON `deposit_requests` (`userId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `title` TEXT NOT NULL, `body` TEXT NOT NULL, `type` TEXT NOT NULL, `isRead` INTEGER NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_notifications_userId` ON `notifications` (`userId`)")
        // Audit rows have no secondary index, so queries by actor or target scan the whole table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `audit_logs` (`id` TEXT NOT NULL, `actorId` TEXT NOT NULL, `actorName` TEXT NOT NULL, `action` TEXT NOT NULL, `targetType` TEXT NOT NULL, `targetId` TEXT NOT NULL, `details` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The only table whose primary key is an INTEGER rather than TEXT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_settings` (`id` INTEGER NOT NULL, `supportPhone` TEXT NOT NULL, `supportTelegram` TEXT NOT NULL, `supportEmail` TEXT NOT NULL, `paymentInstructions` TEXT NOT NULL, `termsText` TEXT NOT NULL, `privacyText` TEXT NOT NULL, `receiptUploadEnabled` INTEGER NOT NULL, `appVersion` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Room's own bookkeeping table, which holds the schema identity. It is not listed in
        // dropAllTables, the tracker or clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps exactly one bookkeeping row, whose hash matches
        // the one passed to the delegate's constructor.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cb633d70d61adac3a07393c9d7c8879e')")
      }

      // Drops only the app tables, leaving room_master_table in place, before Room rebuilds the
      // schema with createAllTables. No table declares foreign keys, so the drop order does not
      // matter.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `users`")
        connection.execSQL("DROP TABLE IF EXISTS `wallets`")
        connection.execSQL("DROP TABLE IF EXISTS `categories`")
        connection.execSQL("DROP TABLE IF EXISTS `banners`")
        connection.execSQL("DROP TABLE IF EXISTS `games`")
        connection.execSQL("DROP TABLE IF EXISTS `providers`")
        connection.execSQL("DROP TABLE IF EXISTS `products`")
        connection.execSQL("DROP TABLE IF EXISTS `orders`")
        connection.execSQL("DROP TABLE IF EXISTS `order_status_history`")
        connection.execSQL("DROP TABLE IF EXISTS `ledger_transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `deposit_requests`")
        connection.execSQL("DROP TABLE IF EXISTS `notifications`")
        connection.execSQL("DROP TABLE IF EXISTS `audit_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `app_settings`")
      }

      // Runs on every open, after creation or migration. It attaches the invalidation tracker to
      // this connection so that observers learn about writes to the tracked tables.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs just before any migration so that full-text sync triggers are removed first and
      // cannot interfere with the migration's statements.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Checks the tables one at a time in a fixed order and returns at the first mismatch, so a
      // report names only the earliest bad table. For each table, the expected description is
      // built here and compared with TableInfo.read, which reads the live table through the
      // connection.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, declared type, not-null flag, primary key position,
        // default text and origin. A position of 1 marks the first (here the only) key column, and
        // 0 means the column is not part of the key.
        _columnsUsers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("fullName", TableInfo.Column("fullName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("passwordHash", TableInfo.Column("passwordHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // avatarUrl is expected to be nullable, matching the CREATE statement, where it is the
        // only column without NOT NULL.
        _columnsUsers.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Expected foreign keys and indices are empty sets, so a users table on disk with foreign
        // keys would not compare equal.
        val _foreignKeysUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUsers: TableInfo = TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers)
        // Reads the current column, foreign key and index metadata of the users table from the
        // open connection.
        val _existingUsers: TableInfo = TableInfo.read(connection, "users")
        // On any difference the result carries false and a message with the entity class, the
        // expected layout and the found layout. Room then refuses to open the database and reports
        // that text.
        if (!_infoUsers.equals(_existingUsers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |users(com.example.data.local.UserEntity).
              | Expected:
              |${_infoUsers}
              | Found:
              |${_existingUsers}
              """.trimMargin())
        }
        // Wallet validation also includes the unique userId index, so a file whose index is
        // missing or not unique fails here even when all the columns match.
        val _columnsWallets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWallets.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWallets.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWallets.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWallets.put("balanceMinor", TableInfo.Column("balanceMinor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWallets.put("updatedAtEpochMs", TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWallets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWallets: MutableSet<TableInfo.Index> = mutableSetOf()
        // Name, unique flag, column list and sort orders must all match the CREATE INDEX
        // statement. The order list has one entry per indexed column, so one column gives one ASC.
        _indicesWallets.add(TableInfo.Index("index_wallets_userId", true, listOf("userId"),
            listOf("ASC")))
        val _infoWallets: TableInfo = TableInfo("wallets", _columnsWallets, _foreignKeysWallets,
            _indicesWallets)
        val _existingWallets: TableInfo = TableInfo.read(connection, "wallets")
        if (!_infoWallets.equals(_existingWallets)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |wallets(com.example.data.local.WalletEntity).
              | Expected:
              |${_infoWallets}
              | Found:
              |${_existingWallets}
              """.trimMargin())
        }
        // Categories are checked on columns only, because their expected index set is empty.
        val _columnsCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCategories.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("slug", TableInfo.Column("slug", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCategories: TableInfo = TableInfo("categories", _columnsCategories,
            _foreignKeysCategories, _indicesCategories)
        val _existingCategories: TableInfo = TableInfo.read(connection, "categories")
        if (!_infoCategories.equals(_existingCategories)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |categories(com.example.data.local.CategoryEntity).
              | Expected:
              |${_infoCategories}
              | Found:
              |${_existingCategories}
              """.trimMargin())
        }
        // The banners check covers eight columns. targetGameId is required text, but nothing links
        // it to the games table.
        val _columnsBanners: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBanners.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBanners.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBanners.put("subtitle", TableInfo.Column("subtitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBanners.put("badge", TableInfo.Column("badge", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBanners.put("imageKey", TableInfo.Column("imageKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBanners.put("targetGameId", TableInfo.Column("targetGameId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBanners.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBanners.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBanners: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBanners: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBanners: TableInfo = TableInfo("banners", _columnsBanners, _foreignKeysBanners,
            _indicesBanners)
        val _existingBanners: TableInfo = TableInfo.read(connection, "banners")
        if (!_infoBanners.equals(_existingBanners)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |banners(com.example.data.local.BannerEntity).
              | Expected:
              |${_infoBanners}
              | Found:
              |${_existingBanners}
              """.trimMargin())
        }
        // The mismatch message names GameServiceEntity as the entity behind the games table, which
        // helps when searching for the mapped class.
        val _columnsGames: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGames.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("subtitle", TableInfo.Column("subtitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("imageKey", TableInfo.Column("imageKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("badgeText", TableInfo.Column("badgeText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("serviceType", TableInfo.Column("serviceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("requiresPlayerId", TableInfo.Column("requiresPlayerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("isPopular", TableInfo.Column("isPopular", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGames.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGames: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGames: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGames: TableInfo = TableInfo("games", _columnsGames, _foreignKeysGames,
            _indicesGames)
        val _existingGames: TableInfo = TableInfo.read(connection, "games")
        if (!_infoGames.equals(_existingGames)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |games(com.example.data.local.GameServiceEntity).
              | Expected:
              |${_infoGames}
              | Found:
              |${_existingGames}
              """.trimMargin())
        }
        // brandColorHex is expected as INTEGER. If the column on disk had been declared TEXT, its
        // type affinity would differ and validation would fail.
        val _columnsProviders: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsProviders.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProviders.put("code", TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProviders.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProviders.put("persianName", TableInfo.Column("persianName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProviders.put("brandColorHex", TableInfo.Column("brandColorHex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProviders.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProviders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProviders: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProviders: TableInfo = TableInfo("providers", _columnsProviders,
            _foreignKeysProviders, _indicesProviders)
        val _existingProviders: TableInfo = TableInfo.read(connection, "providers")
        if (!_infoProviders.equals(_existingProviders)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |providers(com.example.data.local.TelecomProviderEntity).
              | Expected:
              |${_infoProviders}
              | Found:
              |${_existingProviders}
              """.trimMargin())
        }
        // Products is the widest check: sixteen columns with two nullable, two carrying defaults,
        // and two non-unique indices.
        val _columnsProducts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsProducts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("gameId", TableInfo.Column("gameId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // providerId is nullable, so a product can exist without a provider. validityLabel is
        // nullable in the same way.
        _columnsProducts.put("providerId", TableInfo.Column("providerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("subtitle", TableInfo.Column("subtitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("tabGroup", TableInfo.Column("tabGroup", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("amountLabel", TableInfo.Column("amountLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("validityLabel", TableInfo.Column("validityLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("priceAfn", TableInfo.Column("priceAfn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("priceUsdMinor", TableInfo.Column("priceUsdMinor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("priceToman", TableInfo.Column("priceToman", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The default is compared as SQL text, so "0" here must match DEFAULT 0 in the CREATE
        // statement.
        _columnsProducts.put("catalogVisible", TableInfo.Column("catalogVisible", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        // This default is the SQL literal exactly as written in the CREATE statement, quotes
        // included, because defaults are compared as text rather than as values.
        _columnsProducts.put("imageKey", TableInfo.Column("imageKey", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProducts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProducts: MutableSet<TableInfo.Index> = mutableSetOf()
        // The two product indices are non-unique, so many products may share a gameId or a
        // providerId.
        _indicesProducts.add(TableInfo.Index("index_products_gameId", false, listOf("gameId"),
            listOf("ASC")))
        _indicesProducts.add(TableInfo.Index("index_products_providerId", false,
            listOf("providerId"), listOf("ASC")))
        val _infoProducts: TableInfo = TableInfo("products", _columnsProducts, _foreignKeysProducts,
            _indicesProducts)
        val _existingProducts: TableInfo = TableInfo.read(connection, "products")
        if (!_infoProducts.equals(_existingProducts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |products(com.example.data.local.ProductPackageEntity).
              | Expected:
              |${_infoProducts}
              | Found:
              |${_existingProducts}
              """.trimMargin())
        }
        // Orders validation expects seventeen columns, with rejectionReason as the only nullable
        // one.
        val _columnsOrders: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOrders.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("orderNumber", TableInfo.Column("orderNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("productTitle", TableInfo.Column("productTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("packageLabel", TableInfo.Column("packageLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("serviceType", TableInfo.Column("serviceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("recipientId", TableInfo.Column("recipientId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("priceMinor", TableInfo.Column("priceMinor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // rejectionReason is nullable, so an order row needs no reason until one is recorded.
        _columnsOrders.put("rejectionReason", TableInfo.Column("rejectionReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("idempotencyKey", TableInfo.Column("idempotencyKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("imageKey", TableInfo.Column("imageKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("updatedAtEpochMs", TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOrders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOrders: MutableSet<TableInfo.Index> = mutableSetOf()
        // Three expected indices. userId is non-unique, while idempotencyKey and orderNumber are
        // unique, exactly as created.
        _indicesOrders.add(TableInfo.Index("index_orders_userId", false, listOf("userId"),
            listOf("ASC")))
        _indicesOrders.add(TableInfo.Index("index_orders_idempotencyKey", true,
            listOf("idempotencyKey"), listOf("ASC")))
        _indicesOrders.add(TableInfo.Index("index_orders_orderNumber", true, listOf("orderNumber"),
            listOf("ASC")))
        val _infoOrders: TableInfo = TableInfo("orders", _columnsOrders, _foreignKeysOrders,
            _indicesOrders)
        val _existingOrders: TableInfo = TableInfo.read(connection, "orders")
        if (!_infoOrders.equals(_existingOrders)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |orders(com.example.data.local.OrderEntity).
              | Expected:
              |${_infoOrders}
              | Found:
              |${_existingOrders}
              """.trimMargin())
        }
        // The history table is checked against seven columns and its orderId index.
        val _columnsOrderStatusHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOrderStatusHistory.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderStatusHistory.put("orderId", TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // fromStatus must stay nullable in the file, or validation fails.
        _columnsOrderStatusHistory.put("fromStatus", TableInfo.Column("fromStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderStatusHistory.put("toStatus", TableInfo.Column("toStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderStatusHistory.put("changedBy", TableInfo.Column("changedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderStatusHistory.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderStatusHistory.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOrderStatusHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOrderStatusHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        // Non-unique, because each order collects many status changes.
        _indicesOrderStatusHistory.add(TableInfo.Index("index_order_status_history_orderId", false,
            listOf("orderId"), listOf("ASC")))
        val _infoOrderStatusHistory: TableInfo = TableInfo("order_status_history",
            _columnsOrderStatusHistory, _foreignKeysOrderStatusHistory, _indicesOrderStatusHistory)
        val _existingOrderStatusHistory: TableInfo = TableInfo.read(connection,
            "order_status_history")
        if (!_infoOrderStatusHistory.equals(_existingOrderStatusHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |order_status_history(com.example.data.local.OrderStatusHistoryEntity).
              | Expected:
              |${_infoOrderStatusHistory}
              | Found:
              |${_existingOrderStatusHistory}
              """.trimMargin())
        }
        // The ledger check covers fourteen columns, among them both balance snapshots.
        val _columnsLedgerTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLedgerTransactions.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLedgerTransactions.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLedgerTransactions.put("walletId", TableInfo.Column("walletId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLedgerTransactions.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLedgerTransactions.put("amountMinor", TableInfo.Column("amountMinor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Boolean flags such as isCredit are stored and validated as INTEGER columns, since SQLite
        // has no separate boolean type.
        _columnsLedgerTransactions.put("isCredit", TableInfo.Column("isCredit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLedgerTransactions.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLedgerTransactions.put("balanceBeforeMinor", TableInfo.Column("balanceBeforeMinor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLedgerTransactions.put("balanceAfterMinor", TableInfo.Column("balanceAfterMinor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLedgerTransactions.put("referenceId", TableInfo.Column("referenceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLedgerTransactions.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // adminId is the one nullable ledger column, so entries without an admin are valid rows.
        _columnsLedgerTransactions.put("adminId", TableInfo.Column("adminId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLedgerTransactions.put("idempotencyKey", TableInfo.Column("idempotencyKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLedgerTransactions.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLedgerTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLedgerTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLedgerTransactions.add(TableInfo.Index("index_ledger_transactions_userId", false,
            listOf("userId"), listOf("ASC")))
        // The unique idempotencyKey index is part of the expected layout, so a table that lost it
        // is rejected on open.
        _indicesLedgerTransactions.add(TableInfo.Index("index_ledger_transactions_idempotencyKey",
            true, listOf("idempotencyKey"), listOf("ASC")))
        val _infoLedgerTransactions: TableInfo = TableInfo("ledger_transactions",
            _columnsLedgerTransactions, _foreignKeysLedgerTransactions, _indicesLedgerTransactions)
        val _existingLedgerTransactions: TableInfo = TableInfo.read(connection, "ledger_transactions")
        if (!_infoLedgerTransactions.equals(_existingLedgerTransactions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ledger_transactions(com.example.data.local.LedgerTransactionEntity).
              | Expected:
              |${_infoLedgerTransactions}
              | Found:
              |${_existingLedgerTransactions}
              """.trimMargin())
        }
        // Deposit request validation expects three nullable columns: receiptUri, adminNote and
        // reviewedAtEpochMs.
        val _columnsDepositRequests: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDepositRequests.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositRequests.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositRequests.put("userName", TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositRequests.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositRequests.put("amountMinor", TableInfo.Column("amountMinor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositRequests.put("paymentReference", TableInfo.Column("paymentReference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositRequests.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositRequests.put("receiptUri", TableInfo.Column("receiptUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositRequests.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositRequests.put("adminNote", TableInfo.Column("adminNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDepositRequests.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // reviewedAtEpochMs is nullable, so a request that has not been reviewed has no review
        // time.
        _columnsDepositRequests.put("reviewedAtEpochMs", TableInfo.Column("reviewedAtEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDepositRequests: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDepositRequests: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDepositRequests.add(TableInfo.Index("index_deposit_requests_userId", false,
            listOf("userId"), listOf("ASC")))
        val _infoDepositRequests: TableInfo = TableInfo("deposit_requests", _columnsDepositRequests,
            _foreignKeysDepositRequests, _indicesDepositRequests)
        val _existingDepositRequests: TableInfo = TableInfo.read(connection, "deposit_requests")
        if (!_infoDepositRequests.equals(_existingDepositRequests)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |deposit_requests(com.example.data.local.DepositRequestEntity).
              | Expected:
              |${_infoDepositRequests}
              | Found:
              |${_existingDepositRequests}
              """.trimMargin())
        }
        // Notifications are checked with their single userId index.
        val _columnsNotifications: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotifications.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("body", TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("isRead", TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotifications: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotifications: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesNotifications.add(TableInfo.Index("index_notifications_userId", false,
            listOf("userId"), listOf("ASC")))
        val _infoNotifications: TableInfo = TableInfo("notifications", _columnsNotifications,
            _foreignKeysNotifications, _indicesNotifications)
        val _existingNotifications: TableInfo = TableInfo.read(connection, "notifications")
        if (!_infoNotifications.equals(_existingNotifications)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |notifications(com.example.data.local.NotificationEntity).
              | Expected:
              |${_infoNotifications}
              | Found:
              |${_existingNotifications}
              """.trimMargin())
        }
        // Audit logs are checked on columns only, with no indices expected.
        val _columnsAuditLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAuditLogs.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLogs.put("actorId", TableInfo.Column("actorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLogs.put("actorName", TableInfo.Column("actorName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLogs.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLogs.put("targetType", TableInfo.Column("targetType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLogs.put("targetId", TableInfo.Column("targetId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLogs.put("details", TableInfo.Column("details", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuditLogs.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAuditLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAuditLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAuditLogs: TableInfo = TableInfo("audit_logs", _columnsAuditLogs,
            _foreignKeysAuditLogs, _indicesAuditLogs)
        val _existingAuditLogs: TableInfo = TableInfo.read(connection, "audit_logs")
        if (!_infoAuditLogs.equals(_existingAuditLogs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |audit_logs(com.example.data.local.AuditLogEntity).
              | Expected:
              |${_infoAuditLogs}
              | Found:
              |${_existingAuditLogs}
              """.trimMargin())
        }
        // The app_settings key is an INTEGER. Any other declared type on disk would break the
        // type-affinity match.
        val _columnsAppSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAppSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("supportPhone", TableInfo.Column("supportPhone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("supportTelegram", TableInfo.Column("supportTelegram", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("supportEmail", TableInfo.Column("supportEmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("paymentInstructions", TableInfo.Column("paymentInstructions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("termsText", TableInfo.Column("termsText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("privacyText", TableInfo.Column("privacyText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("receiptUploadEnabled", TableInfo.Column("receiptUploadEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("appVersion", TableInfo.Column("appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppSettings: TableInfo = TableInfo("app_settings", _columnsAppSettings,
            _foreignKeysAppSettings, _indicesAppSettings)
        val _existingAppSettings: TableInfo = TableInfo.read(connection, "app_settings")
        if (!_infoAppSettings.equals(_existingAppSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |app_settings(com.example.data.local.AppSettingsEntity).
              | Expected:
              |${_infoAppSettings}
              | Found:
              |${_existingAppSettings}
              """.trimMargin())
        }
        // Reached only when all fourteen tables matched, so the database is accepted and opening
        // continues with onOpen.
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      // Does nothing after the tables are first created, so a new database starts with every table
      // empty, including app_settings.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Does nothing after migrations. Validation and onOpen still run afterwards.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  /**
   * The tracker watches exactly the tables listed here. A table added to the schema but left out
   * of this list would not notify observers of its changes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the schema has no full-text shadow tables and no views that
    // depend on tables.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "users", "wallets",
        "categories", "banners", "games", "providers", "products", "orders", "order_status_history",
        "ledger_transactions", "deposit_requests", "notifications", "audit_logs", "app_settings")
  }

  /**
   * Deletes every row from the listed tables but keeps the tables themselves. The false argument
   * tells Room there are no foreign keys to handle while clearing, which matches a schema that
   * declares none.
   */
  public override fun clearAllTables() {
    super.performClear(false, "users", "wallets", "categories", "banners", "games", "providers",
        "products", "orders", "order_status_history", "ledger_transactions", "deposit_requests",
        "notifications", "audit_logs", "app_settings")
  }

  /**
   * Maps the DAO interface to the converter classes its implementation reports it needs, so Room
   * can check them against the converters supplied when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ArianaDao::class, ArianaDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set because no automatic migration needs a spec class.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so this class adds no migrations of its own. Any version change depends
   * on whatever the database builder is given.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every caller gets the same DAO instance, built on the first call and kept for the life of this
   * database object.
   */
  public override fun arianaDao(): ArianaDao = _arianaDao.value
}
