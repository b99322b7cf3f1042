/*
 * Maps the app's local tables to entity objects through Room: users, wallets, catalog tables,
 * orders and their status history, ledger entries, deposit requests, notifications, audit logs and
 * one settings row. Each insert method passes an entity or a list to an adapter built for its
 * table, and that adapter's column list and bind order must stay in step. Writes run through
 * performSuspending as write transactions. Lookups return null when nothing matches. Observe
 * methods wrap the same row mapping in createFlow, so they query again whenever a named table
 * changes. Multi-step operations run the DAO interface's default bodies inside one transaction.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.domain.model.OrderStatus
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements ArianaDao over one RoomDatabase. All adapters are built once in init and shared by
 * every call, so each statement's SQL text is fixed for the object's lifetime. Reads copy each
 * column into a local value, then call the entity constructor positionally. Reordering an entity's
 * constructor parameters therefore changes which column lands in which field, and the compiler
 * only catches it when the types differ.
 */
@Suppress(
  "CAST_NEVER_SUCCEEDS",
  "UNCHECKED_CAST",
  "DEPRECATION",
  "REDUNDANT_PROJECTION",
)
public class ArianaDao_Impl(
  __db: RoomDatabase,
) : ArianaDao {
  /**
   * The database every method opens its connection through. Both the one-shot calls
   * (performSuspending) and the observable queries (createFlow) take it, so all reads and writes
   * share its connection handling and its table-change tracking.
   */
  private val __db: RoomDatabase

  /**
   * Writes whole users rows with INSERT OR REPLACE. A row whose primary key already exists is
   * deleted and written again from the entity, so every column is overwritten, not just the ones
   * the caller changed.
   */
  private val __insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity>

  private val __insertAdapterOfWalletEntity: EntityInsertAdapter<WalletEntity>

  private val __insertAdapterOfCategoryEntity: EntityInsertAdapter<CategoryEntity>

  private val __insertAdapterOfBannerEntity: EntityInsertAdapter<BannerEntity>

  private val __insertAdapterOfGameServiceEntity: EntityInsertAdapter<GameServiceEntity>

  private val __insertAdapterOfTelecomProviderEntity: EntityInsertAdapter<TelecomProviderEntity>

  private val __insertAdapterOfProductPackageEntity: EntityInsertAdapter<ProductPackageEntity>

  /**
   * Used only by insertOrder. Its SQL uses OR ABORT, so a second order with an existing primary
   * key, or one that breaks any other uniqueness rule on the table, makes the statement fail and
   * throw. Nothing is overwritten.
   */
  private val __insertAdapterOfOrderEntity: EntityInsertAdapter<OrderEntity>

  /**
   * Same column list and bind order as the insert adapter above; only the conflict clause differs.
   * OR REPLACE means upsertOrders overwrites an existing order row whole, including its status and
   * timestamps.
   */
  private val __upsertAdapterOfOrderEntity: EntityInsertAdapter<OrderEntity>

  private val __insertAdapterOfOrderStatusHistoryEntity:
      EntityInsertAdapter<OrderStatusHistoryEntity>

  /**
   * Used only by insertLedger. OR ABORT makes a duplicate ledger entry fail loudly instead of
   * silently replacing the earlier one.
   */
  private val __insertAdapterOfLedgerTransactionEntity: EntityInsertAdapter<LedgerTransactionEntity>

  /**
   * Used by upsertLedgerEntries. Its OR REPLACE clause lets a batch of entries overwrite rows that
   * already exist, unlike the single-entry insert path.
   */
  private val __upsertAdapterOfLedgerTransactionEntity: EntityInsertAdapter<LedgerTransactionEntity>

  /**
   * Shared by insertDepositRequest and upsertDepositRequests. Both therefore replace an existing
   * row with the same key, so the single insert also acts as an upsert.
   */
  private val __insertAdapterOfDepositRequestEntity: EntityInsertAdapter<DepositRequestEntity>

  /**
   * Shared by insertNotification and upsertNotifications. Both use OR REPLACE, so writing a
   * notification again with the same id also resets its isRead value to whatever the entity
   * carries.
   */
  private val __insertAdapterOfNotificationEntity: EntityInsertAdapter<NotificationEntity>

  private val __insertAdapterOfAuditLogEntity: EntityInsertAdapter<AuditLogEntity>

  /**
   * Writes the settings row. observeSettings and getSettings only ever read id 1, so a settings
   * entity saved with any other id is stored but never returned by those reads.
   */
  private val __insertAdapterOfAppSettingsEntity: EntityInsertAdapter<AppSettingsEntity>
  /**
   * Builds one adapter per table. Each adapter pairs an SQL text, whose placeholders are numbered
   * from 1 in column-list order, with a bind function that fills those numbers. Adding or moving a
   * column needs the same change in both the SQL and the bind calls, or values land in the wrong
   * columns.
   */
  init {
    this.__db = __db
    // Ten columns, ten placeholders. The bind function below fills slots 1 to 10 in exactly the
    // order the column list names them.
    this.__insertAdapterOfUserEntity = object : EntityInsertAdapter<UserEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `users` (`id`,`fullName`,`phone`,`email`,`passwordHash`,`role`,`currency`,`isActive`,`avatarUrl`,`createdAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Text fields bind directly. For example, a user with isActive = false and avatarUrl = null
      // gets 0 in slot 8 and SQL NULL in slot 9, while createdAtEpochMs is written unchanged as a
      // 64-bit integer in slot 10.
      protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.fullName)
        statement.bindText(3, entity.phone)
        statement.bindText(4, entity.email)
        statement.bindText(5, entity.passwordHash)
        statement.bindText(6, entity.role)
        statement.bindText(7, entity.currency)
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The read paths turn it back
        // with != 0, so any non-zero stored value reads as true.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        // The value is copied into a local before the null check so the smart cast to a non-null
        // String holds for bindText. A null becomes SQL NULL rather than an empty string, and the
        // read side checks isNull to restore it.
        val _tmpAvatarUrl: String? = entity.avatarUrl
        if (_tmpAvatarUrl == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpAvatarUrl)
        }
        statement.bindLong(10, entity.createdAtEpochMs)
      }
    }
    // A wallet row carries its balance as a Long in minor units. The adapter writes the balance
    // exactly as given and performs no arithmetic on it.
    this.__insertAdapterOfWalletEntity = object : EntityInsertAdapter<WalletEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `wallets` (`id`,`userId`,`currency`,`balanceMinor`,`updatedAtEpochMs`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WalletEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.currency)
        statement.bindLong(4, entity.balanceMinor)
        statement.bindLong(5, entity.updatedAtEpochMs)
      }
    }
    // The category adapter widens the Int sortOrder to Long because SQLite statements bind
    // integers only as 64-bit values. The read side narrows it back with toInt, so any value
    // written here round-trips unchanged.
    this.__insertAdapterOfCategoryEntity = object : EntityInsertAdapter<CategoryEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `categories` (`id`,`slug`,`title`,`type`,`sortOrder`,`isActive`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.slug)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.type)
        // Widening from Int never loses information. For example, sortOrder 3 is stored as 3 and
        // later read back as 3.
        statement.bindLong(5, entity.sortOrder.toLong())
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(6, _tmp.toLong())
      }
    }
    // Every banner field except the two integers is non-null text, so all six bind without null
    // checks. targetGameId is stored as plain text, and nothing here checks that a game with that
    // id exists.
    this.__insertAdapterOfBannerEntity = object : EntityInsertAdapter<BannerEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `banners` (`id`,`title`,`subtitle`,`badge`,`imageKey`,`targetGameId`,`sortOrder`,`isActive`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BannerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.subtitle)
        statement.bindText(4, entity.badge)
        statement.bindText(5, entity.imageKey)
        statement.bindText(6, entity.targetGameId)
        statement.bindLong(7, entity.sortOrder.toLong())
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(8, _tmp.toLong())
      }
    }
    // Games hold three flags, requiresPlayerId, isPopular and isActive, each stored as 1 or 0.
    // observeGames sorts on isPopular as a number, which is why the 1/0 encoding matters for
    // ordering.
    this.__insertAdapterOfGameServiceEntity = object : EntityInsertAdapter<GameServiceEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `games` (`id`,`categoryId`,`name`,`subtitle`,`description`,`imageKey`,`badgeText`,`serviceType`,`requiresPlayerId`,`isPopular`,`isActive`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GameServiceEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.categoryId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.subtitle)
        statement.bindText(5, entity.description)
        statement.bindText(6, entity.imageKey)
        statement.bindText(7, entity.badgeText)
        statement.bindText(8, entity.serviceType)
        // The three separate temporaries only keep the local names distinct. The encoding is the
        // same for each flag: true becomes 1 and false becomes 0.
        val _tmp: Int = if (entity.requiresPlayerId) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.isPopular) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isActive) 1 else 0
        statement.bindLong(11, _tmp_2.toLong())
      }
    }
    // Provider rows are written whole, with OR REPLACE on key conflicts.
    this.__insertAdapterOfTelecomProviderEntity = object :
        EntityInsertAdapter<TelecomProviderEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `providers` (`id`,`code`,`name`,`persianName`,`brandColorHex`,`isActive`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TelecomProviderEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.code)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.persianName)
        // brandColorHex is already a Long in the entity, so it is bound as an integer with no
        // conversion. The read side uses getLong, so the numeric value round-trips unchanged.
        statement.bindLong(5, entity.brandColorHex)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(6, _tmp.toLong())
      }
    }
    // Products have sixteen columns, two of them nullable: providerId and validityLabel. The three
    // price columns are bound independently, and nothing here keeps them consistent with one
    // another.
    this.__insertAdapterOfProductPackageEntity = object :
        EntityInsertAdapter<ProductPackageEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `products` (`id`,`gameId`,`providerId`,`title`,`subtitle`,`tabGroup`,`amountLabel`,`validityLabel`,`description`,`priceAfn`,`priceUsdMinor`,`priceToman`,`isActive`,`sortOrder`,`catalogVisible`,`imageKey`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ProductPackageEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.gameId)
        // A product may have no provider. A null here becomes SQL NULL, and the readers map NULL
        // back to null through their isNull check.
        val _tmpProviderId: String? = entity.providerId
        if (_tmpProviderId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpProviderId)
        }
        statement.bindText(4, entity.title)
        statement.bindText(5, entity.subtitle)
        statement.bindText(6, entity.tabGroup)
        statement.bindText(7, entity.amountLabel)
        // validityLabel follows the same null-to-NULL rule as providerId. Only these two product
        // fields and nothing else in the row may be null.
        val _tmpValidityLabel: String? = entity.validityLabel
        if (_tmpValidityLabel == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpValidityLabel)
        }
        statement.bindText(9, entity.description)
        // The prices are bound as raw 64-bit integers. For example, a priceUsdMinor of 499 is
        // stored as 499, and no scaling happens in this layer.
        statement.bindLong(10, entity.priceAfn)
        statement.bindLong(11, entity.priceUsdMinor)
        statement.bindLong(12, entity.priceToman)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        statement.bindLong(14, entity.sortOrder.toLong())
        val _tmp_1: Int = if (entity.catalogVisible) 1 else 0
        statement.bindLong(15, _tmp_1.toLong())
        statement.bindText(16, entity.imageKey)
      }
    }
    // Seventeen columns for an order. rejectionReason is the only nullable one, and the conflict
    // clause is ABORT, so inserting an order that collides with an existing row throws instead of
    // overwriting.
    this.__insertAdapterOfOrderEntity = object : EntityInsertAdapter<OrderEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `orders` (`id`,`orderNumber`,`userId`,`productId`,`productTitle`,`packageLabel`,`serviceType`,`recipientId`,`notes`,`currency`,`priceMinor`,`status`,`rejectionReason`,`idempotencyKey`,`imageKey`,`createdAtEpochMs`,`updatedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OrderEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orderNumber)
        statement.bindText(3, entity.userId)
        statement.bindText(4, entity.productId)
        statement.bindText(5, entity.productTitle)
        statement.bindText(6, entity.packageLabel)
        statement.bindText(7, entity.serviceType)
        statement.bindText(8, entity.recipientId)
        statement.bindText(9, entity.notes)
        statement.bindText(10, entity.currency)
        statement.bindLong(11, entity.priceMinor)
        statement.bindText(12, entity.status)
        // An order without a rejection reason stores NULL in slot 13. updateOrderStatus can later
        // set or clear this column on its own.
        val _tmpRejectionReason: String? = entity.rejectionReason
        if (_tmpRejectionReason == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpRejectionReason)
        }
        statement.bindText(14, entity.idempotencyKey)
        statement.bindText(15, entity.imageKey)
        statement.bindLong(16, entity.createdAtEpochMs)
        statement.bindLong(17, entity.updatedAtEpochMs)
      }
    }
    // This adapter binds exactly like the insert adapter. Keep the two bind functions identical
    // when the order columns change, or upserted and inserted orders will be stored differently.
    this.__upsertAdapterOfOrderEntity = object : EntityInsertAdapter<OrderEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `orders` (`id`,`orderNumber`,`userId`,`productId`,`productTitle`,`packageLabel`,`serviceType`,`recipientId`,`notes`,`currency`,`priceMinor`,`status`,`rejectionReason`,`idempotencyKey`,`imageKey`,`createdAtEpochMs`,`updatedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OrderEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orderNumber)
        statement.bindText(3, entity.userId)
        statement.bindText(4, entity.productId)
        statement.bindText(5, entity.productTitle)
        statement.bindText(6, entity.packageLabel)
        statement.bindText(7, entity.serviceType)
        statement.bindText(8, entity.recipientId)
        statement.bindText(9, entity.notes)
        statement.bindText(10, entity.currency)
        statement.bindLong(11, entity.priceMinor)
        statement.bindText(12, entity.status)
        val _tmpRejectionReason: String? = entity.rejectionReason
        if (_tmpRejectionReason == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpRejectionReason)
        }
        statement.bindText(14, entity.idempotencyKey)
        statement.bindText(15, entity.imageKey)
        statement.bindLong(16, entity.createdAtEpochMs)
        statement.bindLong(17, entity.updatedAtEpochMs)
      }
    }
    // History rows record a move from fromStatus to toStatus. OR REPLACE means a repeated id
    // overwrites the earlier history entry.
    this.__insertAdapterOfOrderStatusHistoryEntity = object :
        EntityInsertAdapter<OrderStatusHistoryEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `order_status_history` (`id`,`orderId`,`fromStatus`,`toStatus`,`changedBy`,`note`,`createdAtEpochMs`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OrderStatusHistoryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orderId)
        // fromStatus may be null, and a null here becomes SQL NULL. The only nullable history
        // field is this one, and observeOrderHistory maps NULL back to null.
        val _tmpFromStatus: String? = entity.fromStatus
        if (_tmpFromStatus == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpFromStatus)
        }
        statement.bindText(4, entity.toStatus)
        statement.bindText(5, entity.changedBy)
        statement.bindText(6, entity.note)
        statement.bindLong(7, entity.createdAtEpochMs)
      }
    }
    // Fourteen ledger columns. The adapter writes balanceBeforeMinor and balanceAfterMinor exactly
    // as given and checks no relation between them, the amount and the isCredit flag. OR ABORT
    // makes a conflicting insert throw.
    this.__insertAdapterOfLedgerTransactionEntity = object :
        EntityInsertAdapter<LedgerTransactionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `ledger_transactions` (`id`,`userId`,`walletId`,`type`,`amountMinor`,`isCredit`,`currency`,`balanceBeforeMinor`,`balanceAfterMinor`,`referenceId`,`notes`,`adminId`,`idempotencyKey`,`createdAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LedgerTransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.walletId)
        statement.bindText(4, entity.type)
        statement.bindLong(5, entity.amountMinor)
        // isCredit is stored as 1 for a credit and 0 otherwise. The readers restore it with != 0.
        val _tmp: Int = if (entity.isCredit) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindText(7, entity.currency)
        statement.bindLong(8, entity.balanceBeforeMinor)
        statement.bindLong(9, entity.balanceAfterMinor)
        statement.bindText(10, entity.referenceId)
        statement.bindText(11, entity.notes)
        // adminId is the ledger entry's only nullable field. A null here becomes SQL NULL.
        val _tmpAdminId: String? = entity.adminId
        if (_tmpAdminId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpAdminId)
        }
        statement.bindText(13, entity.idempotencyKey)
        statement.bindLong(14, entity.createdAtEpochMs)
      }
    }
    // Binds the same fourteen slots as the ABORT adapter above. Only its conflict clause, REPLACE,
    // differs, so the two bind functions must change together.
    this.__upsertAdapterOfLedgerTransactionEntity = object :
        EntityInsertAdapter<LedgerTransactionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `ledger_transactions` (`id`,`userId`,`walletId`,`type`,`amountMinor`,`isCredit`,`currency`,`balanceBeforeMinor`,`balanceAfterMinor`,`referenceId`,`notes`,`adminId`,`idempotencyKey`,`createdAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LedgerTransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.walletId)
        statement.bindText(4, entity.type)
        statement.bindLong(5, entity.amountMinor)
        val _tmp: Int = if (entity.isCredit) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindText(7, entity.currency)
        statement.bindLong(8, entity.balanceBeforeMinor)
        statement.bindLong(9, entity.balanceAfterMinor)
        statement.bindText(10, entity.referenceId)
        statement.bindText(11, entity.notes)
        val _tmpAdminId: String? = entity.adminId
        if (_tmpAdminId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpAdminId)
        }
        statement.bindText(13, entity.idempotencyKey)
        statement.bindLong(14, entity.createdAtEpochMs)
      }
    }
    // Deposit requests have three nullable fields: receiptUri, adminNote and reviewedAtEpochMs.
    // Each gets its own null check, so a request that has not been reviewed yet can be saved with
    // all three empty.
    this.__insertAdapterOfDepositRequestEntity = object :
        EntityInsertAdapter<DepositRequestEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `deposit_requests` (`id`,`userId`,`userName`,`currency`,`amountMinor`,`paymentReference`,`notes`,`receiptUri`,`status`,`adminNote`,`createdAtEpochMs`,`reviewedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DepositRequestEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.userName)
        statement.bindText(4, entity.currency)
        statement.bindLong(5, entity.amountMinor)
        statement.bindText(6, entity.paymentReference)
        statement.bindText(7, entity.notes)
        val _tmpReceiptUri: String? = entity.receiptUri
        if (_tmpReceiptUri == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpReceiptUri)
        }
        statement.bindText(9, entity.status)
        val _tmpAdminNote: String? = entity.adminNote
        if (_tmpAdminNote == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpAdminNote)
        }
        statement.bindLong(11, entity.createdAtEpochMs)
        // A nullable Long needs the same check as nullable text. For example, an unreviewed
        // request with reviewedAtEpochMs = null stores NULL in slot 12, not 0, so readers can tell
        // it apart from a real timestamp of 0.
        val _tmpReviewedAtEpochMs: Long? = entity.reviewedAtEpochMs
        if (_tmpReviewedAtEpochMs == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpReviewedAtEpochMs)
        }
      }
    }
    // Notifications store isRead as 1 or 0. markNotificationRead and markAllNotificationsRead
    // later set the same column to 1 directly in SQL.
    this.__insertAdapterOfNotificationEntity = object : EntityInsertAdapter<NotificationEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `notifications` (`id`,`userId`,`title`,`body`,`type`,`isRead`,`createdAtEpochMs`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NotificationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.body)
        statement.bindText(5, entity.type)
        val _tmp: Int = if (entity.isRead) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.createdAtEpochMs)
      }
    }
    // Audit entries are all-text apart from the timestamp, so all seven text fields bind without
    // null handling.
    this.__insertAdapterOfAuditLogEntity = object : EntityInsertAdapter<AuditLogEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `audit_logs` (`id`,`actorId`,`actorName`,`action`,`targetType`,`targetId`,`details`,`createdAtEpochMs`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AuditLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.actorId)
        statement.bindText(3, entity.actorName)
        statement.bindText(4, entity.action)
        statement.bindText(5, entity.targetType)
        statement.bindText(6, entity.targetId)
        statement.bindText(7, entity.details)
        statement.bindLong(8, entity.createdAtEpochMs)
      }
    }
    // The settings adapter binds the Int id with bindLong. Its only flag, receiptUploadEnabled, is
    // stored as 1 or 0.
    this.__insertAdapterOfAppSettingsEntity = object : EntityInsertAdapter<AppSettingsEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `app_settings` (`id`,`supportPhone`,`supportTelegram`,`supportEmail`,`paymentInstructions`,`termsText`,`privacyText`,`receiptUploadEnabled`,`appVersion`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AppSettingsEntity) {
        // For example, an id of 1 is stored as the integer 1, which is the exact value the two
        // settings reads filter on.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.supportPhone)
        statement.bindText(3, entity.supportTelegram)
        statement.bindText(4, entity.supportEmail)
        statement.bindText(5, entity.paymentInstructions)
        statement.bindText(6, entity.termsText)
        statement.bindText(7, entity.privacyText)
        val _tmp: Int = if (entity.receiptUploadEnabled) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindText(9, entity.appVersion)
      }
    }
  }

  /**
   * Writes run with isReadOnly = false and inTransaction = true, so the insert happens inside a
   * write transaction on a connection that allows writes.
   */
  public override suspend fun insertUser(user: UserEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfUserEntity.insert(_connection, user)
  }

  /**
   * A list goes through the adapter's list overload in one transaction, so either all rows are
   * written or, if one throws, none are. An empty list writes nothing.
   */
  public override suspend fun insertUsers(users: List<UserEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfUserEntity.insert(_connection, users)
  }

  /**
   * Single wallet write. OR REPLACE overwrites the whole existing row, so a caller that wants to
   * change only the balance should use updateWalletBalance.
   */
  public override suspend fun insertWallet(wallet: WalletEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfWalletEntity.insert(_connection, wallet)
  }

  public override suspend fun insertWallets(wallets: List<WalletEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWalletEntity.insert(_connection, wallets)
  }

  /**
   * All categories in the list are written in one transaction. Rows already in the table but
   * absent from the list are left in place; only clearCatalogCategories removes them.
   */
  public override suspend fun insertCategories(items: List<CategoryEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategoryEntity.insert(_connection, items)
  }

  public override suspend fun insertCategory(item: CategoryEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfCategoryEntity.insert(_connection, item)
  }

  /**
   * Banners not in the list stay in the table, because OR REPLACE only touches keys that appear in
   * the list.
   */
  public override suspend fun insertBanners(items: List<BannerEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfBannerEntity.insert(_connection, items)
  }

  public override suspend fun insertBanner(item: BannerEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfBannerEntity.insert(_connection, item)
  }

  /**
   * Writes the given games in one transaction. Games that already exist are fully overwritten,
   * including their three flags.
   */
  public override suspend fun insertGames(items: List<GameServiceEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGameServiceEntity.insert(_connection, items)
  }

  public override suspend fun insertGame(item: GameServiceEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfGameServiceEntity.insert(_connection, item)
  }

  /**
   * Provider batch write. Providers that exist but are missing from the list are kept.
   */
  public override suspend fun insertProviders(items: List<TelecomProviderEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTelecomProviderEntity.insert(_connection, items)
  }

  public override suspend fun insertProvider(item: TelecomProviderEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTelecomProviderEntity.insert(_connection, item)
  }

  /**
   * Product batch write in one transaction. Products left out of the list stay until
   * clearCatalogProducts deletes them.
   */
  public override suspend fun insertProducts(items: List<ProductPackageEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductPackageEntity.insert(_connection, items)
  }

  public override suspend fun insertProduct(item: ProductPackageEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductPackageEntity.insert(_connection, item)
  }

  /**
   * Goes through the ABORT adapter, so a duplicate order throws. Callers that can see the same
   * order twice should check getOrderByIdempotencyKey first or use upsertOrders.
   */
  public override suspend fun insertOrder(order: OrderEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfOrderEntity.insert(_connection, order)
  }

  /**
   * The REPLACE adapter lets a batch of orders overwrite matching rows in one transaction.
   */
  public override suspend fun upsertOrders(orders: List<OrderEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfOrderEntity.insert(_connection, orders)
  }

  /**
   * A single history entry, written with OR REPLACE.
   */
  public override suspend fun insertOrderHistory(item: OrderStatusHistoryEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOrderStatusHistoryEntity.insert(_connection, item)
  }

  public override suspend fun insertOrderHistories(items: List<OrderStatusHistoryEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOrderStatusHistoryEntity.insert(_connection, items)
  }

  /**
   * Writes one ledger entry through the ABORT adapter, so a duplicate throws and leaves the table
   * unchanged.
   */
  public override suspend fun insertLedger(entry: LedgerTransactionEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLedgerTransactionEntity.insert(_connection, entry)
  }

  /**
   * Batch ledger write with OR REPLACE in one transaction. Existing entries with the same key are
   * overwritten, not kept.
   */
  public override suspend fun upsertLedgerEntries(entries: List<LedgerTransactionEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfLedgerTransactionEntity.insert(_connection, entries)
  }

  /**
   * The deposit adapter uses OR REPLACE, so this single insert overwrites an existing request with
   * the same key.
   */
  public override suspend fun insertDepositRequest(req: DepositRequestEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDepositRequestEntity.insert(_connection, req)
  }

  /**
   * Same adapter as insertDepositRequest, applied to a list inside one transaction.
   */
  public override suspend fun upsertDepositRequests(reqs: List<DepositRequestEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDepositRequestEntity.insert(_connection, reqs)
  }

  /**
   * Single notification write. Re-inserting an existing id resets isRead to the entity's value.
   */
  public override suspend fun insertNotification(item: NotificationEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNotificationEntity.insert(_connection, item)
  }

  /**
   * Notification batch write in one transaction, overwriting any rows with matching keys.
   */
  public override suspend fun upsertNotifications(items: List<NotificationEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNotificationEntity.insert(_connection, items)
  }

  /**
   * Appends one audit entry. A repeated id replaces the earlier entry, because the adapter uses OR
   * REPLACE.
   */
  public override suspend fun insertAuditLog(log: AuditLogEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfAuditLogEntity.insert(_connection, log)
  }

  /**
   * Saves the settings row. Only the row with id 1 is visible to observeSettings and getSettings.
   */
  public override suspend fun upsertSettings(settings: AppSettingsEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfAppSettingsEntity.insert(_connection, settings)
  }

  // The transactional operations run the DAO's default implementations inside one transaction.
  public override suspend fun replaceCatalog(
    categories: List<CategoryEntity>,
    banners: List<BannerEntity>,
    games: List<GameServiceEntity>,
    providers: List<TelecomProviderEntity>,
    products: List<ProductPackageEntity>,
  ): Unit = performInTransactionSuspending(__db) {
    // Whatever the default body does, it runs on one transaction. If it throws partway, every
    // change it made is rolled back, so readers never see the catalog half replaced, and observers
    // are notified only after the commit.
    super@ArianaDao_Impl.replaceCatalog(categories, banners, games, providers, products)
  }

  public override suspend fun placeOrderAtomically(
    userId: String,
    productId: String,
    recipientId: String,
    notes: String,
    idempotencyKey: String,
    customAmountMinor: Long?,
  ): OrderEntity = performInTransactionSuspending(__db) {
    // The default body's reads and writes share this transaction, so checks it makes and rows it
    // writes cannot interleave with another write. An exception rolls everything back before
    // reaching the caller, and otherwise the created OrderEntity is returned.
    super@ArianaDao_Impl.placeOrderAtomically(userId, productId, recipientId, notes,
        idempotencyKey, customAmountMinor)
  }

  public override suspend fun adminManualBalanceAdjustment(
    adminId: String,
    targetUserId: String,
    amountMinor: Long,
    isCredit: Boolean,
    paymentReference: String,
    notes: String,
    idempotencyKey: String,
  ): Unit = performInTransactionSuspending(__db) {
    // The balance change and any rows the default body writes with it commit together or not at
    // all. A throw inside the body leaves the wallet, the ledger and every other table untouched.
    super@ArianaDao_Impl.adminManualBalanceAdjustment(adminId, targetUserId, amountMinor, isCredit,
        paymentReference, notes, idempotencyKey)
  }

  public override suspend fun adminReviewDepositRequest(
    adminId: String,
    depositId: String,
    approve: Boolean,
    adminNote: String,
  ): Unit = performInTransactionSuspending(__db) {
    // Approval or rejection of a deposit runs as one unit. If any step in the default body fails,
    // the request's status and all related writes are rolled back together.
    super@ArianaDao_Impl.adminReviewDepositRequest(adminId, depositId, approve, adminNote)
  }

  public override suspend fun adminUpdateOrderStatusAtomically(
    adminId: String,
    orderId: String,
    newStatus: OrderStatus,
    reasonOrNote: String,
  ): Unit = performInTransactionSuspending(__db) {
    // The status change and whatever the default body records alongside it happen in one
    // transaction. A failure in any step leaves the order and its related rows as they were.
    super@ArianaDao_Impl.adminUpdateOrderStatusAtomically(adminId, orderId, newStatus,
        reasonOrNote)
  }

  /**
   * Emits the matching user, or null while none exists, and emits again each time the users table
   * is written. The Flow starts querying only when collected.
   */
  public override fun observeUser(userId: String): Flow<UserEntity?> {
    val _sql: String = "SELECT * FROM users WHERE id = ? LIMIT 1"
    // createFlow is given inTransaction = false and the table list ["users"]. Room's invalidation
    // tracking re-runs the block after any committed write to that table, even one that does not
    // touch this user.
    return createFlow(__db, false, arrayOf("users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Every exit path closes the prepared statement, including a throw from a missing column or
      // from mapping, so statements are not left open on the connection.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        // Column positions are looked up by name once, before reading, so the mapping does not
        // depend on the order of SELECT * columns. If a named column is absent, this throws
        // instead of reading a wrong column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        // LIMIT 1 means step() is called at most once here. True gives the single row, and false,
        // meaning no row matched, leads to the null result.
        val _result: UserEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFullName: String
          _tmpFullName = _stmt.getText(_columnIndexOfFullName)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPasswordHash: String
          _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          // Any non-zero stored value means true, the inverse of the adapter's 1/0 encoding.
          _tmpIsActive = _tmp != 0
          // isNull is checked before getText because the entity field is nullable. A NULL column
          // becomes Kotlin null rather than text.
          val _tmpAvatarUrl: String?
          if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null
          } else {
            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
          }
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          // The constructor is called positionally, so the local values must stay in the entity's
          // parameter order.
          _result = UserEntity(_tmpId,_tmpFullName,_tmpPhone,_tmpEmail,_tmpPasswordHash,_tmpRole,_tmpCurrency,_tmpIsActive,_tmpAvatarUrl,_tmpCreatedAtEpochMs)
        } else {
          _result = null
        }
        // Labelled return from the createFlow block, so the finally clause still closes the
        // statement before the value is emitted.
        return@createFlow _result
      } finally {
        // Releasing the statement here matters because this block runs again on every invalidation
        // of the users table.
        _stmt.close()
      }
    }
  }

  /**
   * Emits every user, newest createdAtEpochMs first. An empty table emits an empty list, not null.
   */
  public override fun observeAllUsers(): Flow<List<UserEntity>> {
    val _sql: String = "SELECT * FROM users ORDER BY createdAtEpochMs DESC"
    return createFlow(__db, false, arrayOf("users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        // The list starts empty and gains one entry per row, so zero rows give an empty list.
        val _result: MutableList<UserEntity> = mutableListOf()
        // step() advances one row at a time and returns false after the last row, which ends the
        // loop. Rows arrive in the ORDER BY order.
        while (_stmt.step()) {
          val _item: UserEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFullName: String
          _tmpFullName = _stmt.getText(_columnIndexOfFullName)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPasswordHash: String
          _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpAvatarUrl: String?
          if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null
          } else {
            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
          }
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          _item = UserEntity(_tmpId,_tmpFullName,_tmpPhone,_tmpEmail,_tmpPasswordHash,_tmpRole,_tmpCurrency,_tmpIsActive,_tmpAvatarUrl,_tmpCreatedAtEpochMs)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read: isReadOnly = true and inTransaction = false. Returns the user with this id, or
   * null.
   */
  public override suspend fun getUserById(userId: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE id = ? LIMIT 1"
    // The same mapping as observeUser, run once instead of wrapped in a Flow. It suspends until
    // the read completes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: UserEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFullName: String
          _tmpFullName = _stmt.getText(_columnIndexOfFullName)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPasswordHash: String
          _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpAvatarUrl: String?
          if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null
          } else {
            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
          }
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          _result = UserEntity(_tmpId,_tmpFullName,_tmpPhone,_tmpEmail,_tmpPasswordHash,_tmpRole,_tmpCurrency,_tmpIsActive,_tmpAvatarUrl,_tmpCreatedAtEpochMs)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches a user whose phone or email equals the identifier. The query has no ORDER BY, so if
   * one user's phone equals another's email, which row LIMIT 1 returns is not defined.
   */
  public override suspend fun getUserByIdentifier(identifier: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE phone = ? OR email = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The identifier is bound to both placeholders, slot 1 for phone and slot 2 for email.
        // Both slots must be bound, because an unbound placeholder is NULL and would never match.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, identifier)
        _argIndex = 2
        _stmt.bindText(_argIndex, identifier)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: UserEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFullName: String
          _tmpFullName = _stmt.getText(_columnIndexOfFullName)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPasswordHash: String
          _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpAvatarUrl: String?
          if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null
          } else {
            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
          }
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          _result = UserEntity(_tmpId,_tmpFullName,_tmpPhone,_tmpEmail,_tmpPasswordHash,_tmpRole,_tmpCurrency,_tmpIsActive,_tmpAvatarUrl,_tmpCreatedAtEpochMs)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the first wallet whose userId matches, or null, and re-queries on any write to wallets.
   * There is no ORDER BY, so if several wallets share a userId, which one is emitted is not
   * defined.
   */
  public override fun observeWallet(userId: String): Flow<WalletEntity?> {
    val _sql: String = "SELECT * FROM wallets WHERE userId = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("wallets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "balanceMinor")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: WalletEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBalanceMinor: Long
          _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _result = WalletEntity(_tmpId,_tmpUserId,_tmpCurrency,_tmpBalanceMinor,_tmpUpdatedAtEpochMs)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits all wallets with no ordering clause, so list order is whatever SQLite returns.
   */
  public override fun observeAllWallets(): Flow<List<WalletEntity>> {
    val _sql: String = "SELECT * FROM wallets"
    return createFlow(__db, false, arrayOf("wallets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "balanceMinor")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: MutableList<WalletEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WalletEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBalanceMinor: Long
          _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _item = WalletEntity(_tmpId,_tmpUserId,_tmpCurrency,_tmpBalanceMinor,_tmpUpdatedAtEpochMs)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of observeWallet, with the same rule for several wallets sharing one userId.
   * Returns null when the user has no wallet row.
   */
  public override suspend fun getWalletByUserId(userId: String): WalletEntity? {
    val _sql: String = "SELECT * FROM wallets WHERE userId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "balanceMinor")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: WalletEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBalanceMinor: Long
          _tmpBalanceMinor = _stmt.getLong(_columnIndexOfBalanceMinor)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _result = WalletEntity(_tmpId,_tmpUserId,_tmpCurrency,_tmpBalanceMinor,_tmpUpdatedAtEpochMs)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits categories by ascending sortOrder, including inactive ones. Any filtering on isActive is
   * left to the caller.
   */
  public override fun observeCategories(): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * FROM categories ORDER BY sortOrder ASC"
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSlug: Int = getColumnIndexOrThrow(_stmt, "slug")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSlug: String
          _tmpSlug = _stmt.getText(_columnIndexOfSlug)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSortOrder: Int
          // sortOrder comes back as Long and is narrowed to Int, mirroring the toLong widening in
          // the adapter.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          _item = CategoryEntity(_tmpId,_tmpSlug,_tmpTitle,_tmpType,_tmpSortOrder,_tmpIsActive)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits all banners by ascending sortOrder. Rows are not filtered on isActive.
   */
  public override fun observeBanners(): Flow<List<BannerEntity>> {
    val _sql: String = "SELECT * FROM banners ORDER BY sortOrder ASC"
    return createFlow(__db, false, arrayOf("banners")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfBadge: Int = getColumnIndexOrThrow(_stmt, "badge")
        val _columnIndexOfImageKey: Int = getColumnIndexOrThrow(_stmt, "imageKey")
        val _columnIndexOfTargetGameId: Int = getColumnIndexOrThrow(_stmt, "targetGameId")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<BannerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BannerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubtitle: String
          _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          val _tmpBadge: String
          _tmpBadge = _stmt.getText(_columnIndexOfBadge)
          val _tmpImageKey: String
          _tmpImageKey = _stmt.getText(_columnIndexOfImageKey)
          val _tmpTargetGameId: String
          _tmpTargetGameId = _stmt.getText(_columnIndexOfTargetGameId)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          _item = BannerEntity(_tmpId,_tmpTitle,_tmpSubtitle,_tmpBadge,_tmpImageKey,_tmpTargetGameId,_tmpSortOrder,_tmpIsActive)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits all games with popular ones first, then by name.
   */
  public override fun observeGames(): Flow<List<GameServiceEntity>> {
    // isPopular is stored as 1/0, so DESC puts 1 (popular) before 0. Ties sort by name ascending;
    // for example, two popular games named B and A come out A then B, ahead of every non-popular
    // game.
    val _sql: String = "SELECT * FROM games ORDER BY isPopular DESC, name ASC"
    return createFlow(__db, false, arrayOf("games")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfImageKey: Int = getColumnIndexOrThrow(_stmt, "imageKey")
        val _columnIndexOfBadgeText: Int = getColumnIndexOrThrow(_stmt, "badgeText")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfRequiresPlayerId: Int = getColumnIndexOrThrow(_stmt, "requiresPlayerId")
        val _columnIndexOfIsPopular: Int = getColumnIndexOrThrow(_stmt, "isPopular")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<GameServiceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GameServiceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSubtitle: String
          _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpImageKey: String
          _tmpImageKey = _stmt.getText(_columnIndexOfImageKey)
          val _tmpBadgeText: String
          _tmpBadgeText = _stmt.getText(_columnIndexOfBadgeText)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpRequiresPlayerId: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRequiresPlayerId).toInt()
          _tmpRequiresPlayerId = _tmp != 0
          val _tmpIsPopular: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPopular).toInt()
          _tmpIsPopular = _tmp_1 != 0
          val _tmpIsActive: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_2 != 0
          _item = GameServiceEntity(_tmpId,_tmpCategoryId,_tmpName,_tmpSubtitle,_tmpDescription,_tmpImageKey,_tmpBadgeText,_tmpServiceType,_tmpRequiresPlayerId,_tmpIsPopular,_tmpIsActive)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits all providers sorted by name, inactive ones included.
   */
  public override fun observeProviders(): Flow<List<TelecomProviderEntity>> {
    val _sql: String = "SELECT * FROM providers ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("providers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPersianName: Int = getColumnIndexOrThrow(_stmt, "persianName")
        val _columnIndexOfBrandColorHex: Int = getColumnIndexOrThrow(_stmt, "brandColorHex")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<TelecomProviderEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TelecomProviderEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPersianName: String
          _tmpPersianName = _stmt.getText(_columnIndexOfPersianName)
          val _tmpBrandColorHex: Long
          _tmpBrandColorHex = _stmt.getLong(_columnIndexOfBrandColorHex)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          _item = TelecomProviderEntity(_tmpId,_tmpCode,_tmpName,_tmpPersianName,_tmpBrandColorHex,_tmpIsActive)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every product by ascending sortOrder, with no filter on isActive or catalogVisible. Each
   * row restores its two nullable fields through isNull checks.
   */
  public override fun observeProducts(): Flow<List<ProductPackageEntity>> {
    val _sql: String = "SELECT * FROM products ORDER BY sortOrder ASC"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfTabGroup: Int = getColumnIndexOrThrow(_stmt, "tabGroup")
        val _columnIndexOfAmountLabel: Int = getColumnIndexOrThrow(_stmt, "amountLabel")
        val _columnIndexOfValidityLabel: Int = getColumnIndexOrThrow(_stmt, "validityLabel")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfPriceAfn: Int = getColumnIndexOrThrow(_stmt, "priceAfn")
        val _columnIndexOfPriceUsdMinor: Int = getColumnIndexOrThrow(_stmt, "priceUsdMinor")
        val _columnIndexOfPriceToman: Int = getColumnIndexOrThrow(_stmt, "priceToman")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCatalogVisible: Int = getColumnIndexOrThrow(_stmt, "catalogVisible")
        val _columnIndexOfImageKey: Int = getColumnIndexOrThrow(_stmt, "imageKey")
        val _result: MutableList<ProductPackageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductPackageEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpProviderId: String?
          if (_stmt.isNull(_columnIndexOfProviderId)) {
            _tmpProviderId = null
          } else {
            _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubtitle: String
          _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          val _tmpTabGroup: String
          _tmpTabGroup = _stmt.getText(_columnIndexOfTabGroup)
          val _tmpAmountLabel: String
          _tmpAmountLabel = _stmt.getText(_columnIndexOfAmountLabel)
          val _tmpValidityLabel: String?
          if (_stmt.isNull(_columnIndexOfValidityLabel)) {
            _tmpValidityLabel = null
          } else {
            _tmpValidityLabel = _stmt.getText(_columnIndexOfValidityLabel)
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpPriceAfn: Long
          _tmpPriceAfn = _stmt.getLong(_columnIndexOfPriceAfn)
          val _tmpPriceUsdMinor: Long
          _tmpPriceUsdMinor = _stmt.getLong(_columnIndexOfPriceUsdMinor)
          val _tmpPriceToman: Long
          _tmpPriceToman = _stmt.getLong(_columnIndexOfPriceToman)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCatalogVisible: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfCatalogVisible).toInt()
          _tmpCatalogVisible = _tmp_1 != 0
          val _tmpImageKey: String
          _tmpImageKey = _stmt.getText(_columnIndexOfImageKey)
          _item = ProductPackageEntity(_tmpId,_tmpGameId,_tmpProviderId,_tmpTitle,_tmpSubtitle,_tmpTabGroup,_tmpAmountLabel,_tmpValidityLabel,_tmpDescription,_tmpPriceAfn,_tmpPriceUsdMinor,_tmpPriceToman,_tmpIsActive,_tmpSortOrder,_tmpCatalogVisible,_tmpImageKey)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one product by id, or null. The mapping matches observeProducts, so a nullable column
   * change must be made in both places.
   */
  public override suspend fun getProductById(id: String): ProductPackageEntity? {
    val _sql: String = "SELECT * FROM products WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "providerId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfTabGroup: Int = getColumnIndexOrThrow(_stmt, "tabGroup")
        val _columnIndexOfAmountLabel: Int = getColumnIndexOrThrow(_stmt, "amountLabel")
        val _columnIndexOfValidityLabel: Int = getColumnIndexOrThrow(_stmt, "validityLabel")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfPriceAfn: Int = getColumnIndexOrThrow(_stmt, "priceAfn")
        val _columnIndexOfPriceUsdMinor: Int = getColumnIndexOrThrow(_stmt, "priceUsdMinor")
        val _columnIndexOfPriceToman: Int = getColumnIndexOrThrow(_stmt, "priceToman")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCatalogVisible: Int = getColumnIndexOrThrow(_stmt, "catalogVisible")
        val _columnIndexOfImageKey: Int = getColumnIndexOrThrow(_stmt, "imageKey")
        val _result: ProductPackageEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGameId: String
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpProviderId: String?
          if (_stmt.isNull(_columnIndexOfProviderId)) {
            _tmpProviderId = null
          } else {
            _tmpProviderId = _stmt.getText(_columnIndexOfProviderId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubtitle: String
          _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          val _tmpTabGroup: String
          _tmpTabGroup = _stmt.getText(_columnIndexOfTabGroup)
          val _tmpAmountLabel: String
          _tmpAmountLabel = _stmt.getText(_columnIndexOfAmountLabel)
          val _tmpValidityLabel: String?
          if (_stmt.isNull(_columnIndexOfValidityLabel)) {
            _tmpValidityLabel = null
          } else {
            _tmpValidityLabel = _stmt.getText(_columnIndexOfValidityLabel)
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpPriceAfn: Long
          _tmpPriceAfn = _stmt.getLong(_columnIndexOfPriceAfn)
          val _tmpPriceUsdMinor: Long
          _tmpPriceUsdMinor = _stmt.getLong(_columnIndexOfPriceUsdMinor)
          val _tmpPriceToman: Long
          _tmpPriceToman = _stmt.getLong(_columnIndexOfPriceToman)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCatalogVisible: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfCatalogVisible).toInt()
          _tmpCatalogVisible = _tmp_1 != 0
          val _tmpImageKey: String
          _tmpImageKey = _stmt.getText(_columnIndexOfImageKey)
          _result = ProductPackageEntity(_tmpId,_tmpGameId,_tmpProviderId,_tmpTitle,_tmpSubtitle,_tmpTabGroup,_tmpAmountLabel,_tmpValidityLabel,_tmpDescription,_tmpPriceAfn,_tmpPriceUsdMinor,_tmpPriceToman,_tmpIsActive,_tmpSortOrder,_tmpCatalogVisible,_tmpImageKey)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one user's orders, newest first. The whole query re-runs on any write to the orders
   * table, including other users' orders.
   */
  public override fun observeUserOrders(userId: String): Flow<List<OrderEntity>> {
    val _sql: String = "SELECT * FROM orders WHERE userId = ? ORDER BY createdAtEpochMs DESC"
    return createFlow(__db, false, arrayOf("orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderNumber: Int = getColumnIndexOrThrow(_stmt, "orderNumber")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductTitle: Int = getColumnIndexOrThrow(_stmt, "productTitle")
        val _columnIndexOfPackageLabel: Int = getColumnIndexOrThrow(_stmt, "packageLabel")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfPriceMinor: Int = getColumnIndexOrThrow(_stmt, "priceMinor")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRejectionReason: Int = getColumnIndexOrThrow(_stmt, "rejectionReason")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfImageKey: Int = getColumnIndexOrThrow(_stmt, "imageKey")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: MutableList<OrderEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderNumber: String
          _tmpOrderNumber = _stmt.getText(_columnIndexOfOrderNumber)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductTitle: String
          _tmpProductTitle = _stmt.getText(_columnIndexOfProductTitle)
          val _tmpPackageLabel: String
          _tmpPackageLabel = _stmt.getText(_columnIndexOfPackageLabel)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpPriceMinor: Long
          _tmpPriceMinor = _stmt.getLong(_columnIndexOfPriceMinor)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfRejectionReason)) {
            _tmpRejectionReason = null
          } else {
            _tmpRejectionReason = _stmt.getText(_columnIndexOfRejectionReason)
          }
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpImageKey: String
          _tmpImageKey = _stmt.getText(_columnIndexOfImageKey)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _item = OrderEntity(_tmpId,_tmpOrderNumber,_tmpUserId,_tmpProductId,_tmpProductTitle,_tmpPackageLabel,_tmpServiceType,_tmpRecipientId,_tmpNotes,_tmpCurrency,_tmpPriceMinor,_tmpStatus,_tmpRejectionReason,_tmpIdempotencyKey,_tmpImageKey,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every order, newest createdAtEpochMs first.
   */
  public override fun observeAllOrders(): Flow<List<OrderEntity>> {
    val _sql: String = "SELECT * FROM orders ORDER BY createdAtEpochMs DESC"
    return createFlow(__db, false, arrayOf("orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderNumber: Int = getColumnIndexOrThrow(_stmt, "orderNumber")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductTitle: Int = getColumnIndexOrThrow(_stmt, "productTitle")
        val _columnIndexOfPackageLabel: Int = getColumnIndexOrThrow(_stmt, "packageLabel")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfPriceMinor: Int = getColumnIndexOrThrow(_stmt, "priceMinor")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRejectionReason: Int = getColumnIndexOrThrow(_stmt, "rejectionReason")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfImageKey: Int = getColumnIndexOrThrow(_stmt, "imageKey")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: MutableList<OrderEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderNumber: String
          _tmpOrderNumber = _stmt.getText(_columnIndexOfOrderNumber)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductTitle: String
          _tmpProductTitle = _stmt.getText(_columnIndexOfProductTitle)
          val _tmpPackageLabel: String
          _tmpPackageLabel = _stmt.getText(_columnIndexOfPackageLabel)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpPriceMinor: Long
          _tmpPriceMinor = _stmt.getLong(_columnIndexOfPriceMinor)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfRejectionReason)) {
            _tmpRejectionReason = null
          } else {
            _tmpRejectionReason = _stmt.getText(_columnIndexOfRejectionReason)
          }
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpImageKey: String
          _tmpImageKey = _stmt.getText(_columnIndexOfImageKey)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _item = OrderEntity(_tmpId,_tmpOrderNumber,_tmpUserId,_tmpProductId,_tmpProductTitle,_tmpPackageLabel,_tmpServiceType,_tmpRecipientId,_tmpNotes,_tmpCurrency,_tmpPriceMinor,_tmpStatus,_tmpRejectionReason,_tmpIdempotencyKey,_tmpImageKey,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one order, or null until it exists or after it is deleted, and re-emits on any write to
   * orders.
   */
  public override fun observeOrderById(orderId: String): Flow<OrderEntity?> {
    val _sql: String = "SELECT * FROM orders WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderNumber: Int = getColumnIndexOrThrow(_stmt, "orderNumber")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductTitle: Int = getColumnIndexOrThrow(_stmt, "productTitle")
        val _columnIndexOfPackageLabel: Int = getColumnIndexOrThrow(_stmt, "packageLabel")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfPriceMinor: Int = getColumnIndexOrThrow(_stmt, "priceMinor")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRejectionReason: Int = getColumnIndexOrThrow(_stmt, "rejectionReason")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfImageKey: Int = getColumnIndexOrThrow(_stmt, "imageKey")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: OrderEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderNumber: String
          _tmpOrderNumber = _stmt.getText(_columnIndexOfOrderNumber)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductTitle: String
          _tmpProductTitle = _stmt.getText(_columnIndexOfProductTitle)
          val _tmpPackageLabel: String
          _tmpPackageLabel = _stmt.getText(_columnIndexOfPackageLabel)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpPriceMinor: Long
          _tmpPriceMinor = _stmt.getLong(_columnIndexOfPriceMinor)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfRejectionReason)) {
            _tmpRejectionReason = null
          } else {
            _tmpRejectionReason = _stmt.getText(_columnIndexOfRejectionReason)
          }
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpImageKey: String
          _tmpImageKey = _stmt.getText(_columnIndexOfImageKey)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _result = OrderEntity(_tmpId,_tmpOrderNumber,_tmpUserId,_tmpProductId,_tmpProductTitle,_tmpPackageLabel,_tmpServiceType,_tmpRecipientId,_tmpNotes,_tmpCurrency,_tmpPriceMinor,_tmpStatus,_tmpRejectionReason,_tmpIdempotencyKey,_tmpImageKey,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one order by id, or null, as a single suspending read.
   */
  public override suspend fun getOrderById(orderId: String): OrderEntity? {
    val _sql: String = "SELECT * FROM orders WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderNumber: Int = getColumnIndexOrThrow(_stmt, "orderNumber")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductTitle: Int = getColumnIndexOrThrow(_stmt, "productTitle")
        val _columnIndexOfPackageLabel: Int = getColumnIndexOrThrow(_stmt, "packageLabel")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfPriceMinor: Int = getColumnIndexOrThrow(_stmt, "priceMinor")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRejectionReason: Int = getColumnIndexOrThrow(_stmt, "rejectionReason")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfImageKey: Int = getColumnIndexOrThrow(_stmt, "imageKey")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: OrderEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderNumber: String
          _tmpOrderNumber = _stmt.getText(_columnIndexOfOrderNumber)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductTitle: String
          _tmpProductTitle = _stmt.getText(_columnIndexOfProductTitle)
          val _tmpPackageLabel: String
          _tmpPackageLabel = _stmt.getText(_columnIndexOfPackageLabel)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpPriceMinor: Long
          _tmpPriceMinor = _stmt.getLong(_columnIndexOfPriceMinor)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfRejectionReason)) {
            _tmpRejectionReason = null
          } else {
            _tmpRejectionReason = _stmt.getText(_columnIndexOfRejectionReason)
          }
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpImageKey: String
          _tmpImageKey = _stmt.getText(_columnIndexOfImageKey)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _result = OrderEntity(_tmpId,_tmpOrderNumber,_tmpUserId,_tmpProductId,_tmpProductTitle,_tmpPackageLabel,_tmpServiceType,_tmpRecipientId,_tmpNotes,_tmpCurrency,_tmpPriceMinor,_tmpStatus,_tmpRejectionReason,_tmpIdempotencyKey,_tmpImageKey,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the order stored under an idempotency key. A null result means no order holds that key
   * yet. With no ORDER BY, if several rows share a key, which one LIMIT 1 returns is not defined.
   */
  public override suspend fun getOrderByIdempotencyKey(key: String): OrderEntity? {
    val _sql: String = "SELECT * FROM orders WHERE idempotencyKey = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderNumber: Int = getColumnIndexOrThrow(_stmt, "orderNumber")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductTitle: Int = getColumnIndexOrThrow(_stmt, "productTitle")
        val _columnIndexOfPackageLabel: Int = getColumnIndexOrThrow(_stmt, "packageLabel")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfPriceMinor: Int = getColumnIndexOrThrow(_stmt, "priceMinor")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRejectionReason: Int = getColumnIndexOrThrow(_stmt, "rejectionReason")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfImageKey: Int = getColumnIndexOrThrow(_stmt, "imageKey")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: OrderEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderNumber: String
          _tmpOrderNumber = _stmt.getText(_columnIndexOfOrderNumber)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductTitle: String
          _tmpProductTitle = _stmt.getText(_columnIndexOfProductTitle)
          val _tmpPackageLabel: String
          _tmpPackageLabel = _stmt.getText(_columnIndexOfPackageLabel)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpRecipientId: String
          _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpPriceMinor: Long
          _tmpPriceMinor = _stmt.getLong(_columnIndexOfPriceMinor)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfRejectionReason)) {
            _tmpRejectionReason = null
          } else {
            _tmpRejectionReason = _stmt.getText(_columnIndexOfRejectionReason)
          }
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpImageKey: String
          _tmpImageKey = _stmt.getText(_columnIndexOfImageKey)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _result = OrderEntity(_tmpId,_tmpOrderNumber,_tmpUserId,_tmpProductId,_tmpProductTitle,_tmpPackageLabel,_tmpServiceType,_tmpRecipientId,_tmpNotes,_tmpCurrency,_tmpPriceMinor,_tmpStatus,_tmpRejectionReason,_tmpIdempotencyKey,_tmpImageKey,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits an order's status history oldest first, so the list reads as the sequence of changes.
   * The first entry may have a null fromStatus.
   */
  public override fun observeOrderHistory(orderId: String): Flow<List<OrderStatusHistoryEntity>> {
    val _sql: String = "SELECT * FROM order_status_history WHERE orderId = ? ORDER BY createdAtEpochMs ASC"
    return createFlow(__db, false, arrayOf("order_status_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfFromStatus: Int = getColumnIndexOrThrow(_stmt, "fromStatus")
        val _columnIndexOfToStatus: Int = getColumnIndexOrThrow(_stmt, "toStatus")
        val _columnIndexOfChangedBy: Int = getColumnIndexOrThrow(_stmt, "changedBy")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: MutableList<OrderStatusHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderStatusHistoryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          // A NULL fromStatus is read back as null, not as empty text.
          val _tmpFromStatus: String?
          if (_stmt.isNull(_columnIndexOfFromStatus)) {
            _tmpFromStatus = null
          } else {
            _tmpFromStatus = _stmt.getText(_columnIndexOfFromStatus)
          }
          val _tmpToStatus: String
          _tmpToStatus = _stmt.getText(_columnIndexOfToStatus)
          val _tmpChangedBy: String
          _tmpChangedBy = _stmt.getText(_columnIndexOfChangedBy)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          _item = OrderStatusHistoryEntity(_tmpId,_tmpOrderId,_tmpFromStatus,_tmpToStatus,_tmpChangedBy,_tmpNote,_tmpCreatedAtEpochMs)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one user's ledger entries, newest first, re-querying on every write to
   * ledger_transactions.
   */
  public override fun observeUserLedger(userId: String): Flow<List<LedgerTransactionEntity>> {
    val _sql: String = "SELECT * FROM ledger_transactions WHERE userId = ? ORDER BY createdAtEpochMs DESC"
    return createFlow(__db, false, arrayOf("ledger_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfWalletId: Int = getColumnIndexOrThrow(_stmt, "walletId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
        val _columnIndexOfIsCredit: Int = getColumnIndexOrThrow(_stmt, "isCredit")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBalanceBeforeMinor: Int = getColumnIndexOrThrow(_stmt, "balanceBeforeMinor")
        val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
        val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAdminId: Int = getColumnIndexOrThrow(_stmt, "adminId")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: MutableList<LedgerTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LedgerTransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpWalletId: String
          _tmpWalletId = _stmt.getText(_columnIndexOfWalletId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpAmountMinor: Long
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          val _tmpIsCredit: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCredit).toInt()
          _tmpIsCredit = _tmp != 0
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBalanceBeforeMinor: Long
          _tmpBalanceBeforeMinor = _stmt.getLong(_columnIndexOfBalanceBeforeMinor)
          val _tmpBalanceAfterMinor: Long
          _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
          val _tmpReferenceId: String
          _tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpAdminId: String?
          if (_stmt.isNull(_columnIndexOfAdminId)) {
            _tmpAdminId = null
          } else {
            _tmpAdminId = _stmt.getText(_columnIndexOfAdminId)
          }
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          _item = LedgerTransactionEntity(_tmpId,_tmpUserId,_tmpWalletId,_tmpType,_tmpAmountMinor,_tmpIsCredit,_tmpCurrency,_tmpBalanceBeforeMinor,_tmpBalanceAfterMinor,_tmpReferenceId,_tmpNotes,_tmpAdminId,_tmpIdempotencyKey,_tmpCreatedAtEpochMs)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the whole ledger, newest first, across all users.
   */
  public override fun observeAllLedger(): Flow<List<LedgerTransactionEntity>> {
    val _sql: String = "SELECT * FROM ledger_transactions ORDER BY createdAtEpochMs DESC"
    return createFlow(__db, false, arrayOf("ledger_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfWalletId: Int = getColumnIndexOrThrow(_stmt, "walletId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
        val _columnIndexOfIsCredit: Int = getColumnIndexOrThrow(_stmt, "isCredit")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBalanceBeforeMinor: Int = getColumnIndexOrThrow(_stmt, "balanceBeforeMinor")
        val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
        val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAdminId: Int = getColumnIndexOrThrow(_stmt, "adminId")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: MutableList<LedgerTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LedgerTransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpWalletId: String
          _tmpWalletId = _stmt.getText(_columnIndexOfWalletId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpAmountMinor: Long
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          val _tmpIsCredit: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCredit).toInt()
          _tmpIsCredit = _tmp != 0
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBalanceBeforeMinor: Long
          _tmpBalanceBeforeMinor = _stmt.getLong(_columnIndexOfBalanceBeforeMinor)
          val _tmpBalanceAfterMinor: Long
          _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
          val _tmpReferenceId: String
          _tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpAdminId: String?
          if (_stmt.isNull(_columnIndexOfAdminId)) {
            _tmpAdminId = null
          } else {
            _tmpAdminId = _stmt.getText(_columnIndexOfAdminId)
          }
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          _item = LedgerTransactionEntity(_tmpId,_tmpUserId,_tmpWalletId,_tmpType,_tmpAmountMinor,_tmpIsCredit,_tmpCurrency,_tmpBalanceBeforeMinor,_tmpBalanceAfterMinor,_tmpReferenceId,_tmpNotes,_tmpAdminId,_tmpIdempotencyKey,_tmpCreatedAtEpochMs)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a ledger entry by its idempotency key. Null means no entry holds the key yet. The
   * rule for several matching rows is the same as for the order lookup.
   */
  public override suspend fun getLedgerByIdempotencyKey(key: String): LedgerTransactionEntity? {
    val _sql: String = "SELECT * FROM ledger_transactions WHERE idempotencyKey = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfWalletId: Int = getColumnIndexOrThrow(_stmt, "walletId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
        val _columnIndexOfIsCredit: Int = getColumnIndexOrThrow(_stmt, "isCredit")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBalanceBeforeMinor: Int = getColumnIndexOrThrow(_stmt, "balanceBeforeMinor")
        val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
        val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAdminId: Int = getColumnIndexOrThrow(_stmt, "adminId")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: LedgerTransactionEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpWalletId: String
          _tmpWalletId = _stmt.getText(_columnIndexOfWalletId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpAmountMinor: Long
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          val _tmpIsCredit: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCredit).toInt()
          _tmpIsCredit = _tmp != 0
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBalanceBeforeMinor: Long
          _tmpBalanceBeforeMinor = _stmt.getLong(_columnIndexOfBalanceBeforeMinor)
          val _tmpBalanceAfterMinor: Long
          _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
          val _tmpReferenceId: String
          _tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpAdminId: String?
          if (_stmt.isNull(_columnIndexOfAdminId)) {
            _tmpAdminId = null
          } else {
            _tmpAdminId = _stmt.getText(_columnIndexOfAdminId)
          }
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          _result = LedgerTransactionEntity(_tmpId,_tmpUserId,_tmpWalletId,_tmpType,_tmpAmountMinor,_tmpIsCredit,_tmpCurrency,_tmpBalanceBeforeMinor,_tmpBalanceAfterMinor,_tmpReferenceId,_tmpNotes,_tmpAdminId,_tmpIdempotencyKey,_tmpCreatedAtEpochMs)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts ledger rows of type order_refund whose referenceId equals the order id. For example,
   * two such refund rows for order A give 2, and an order with none gives 0.
   */
  public override suspend fun countRefundsForOrder(orderId: String): Int {
    // The type value is part of the SQL text, not a bound parameter, so only the order id varies
    // between calls.
    val _sql: String = "SELECT COUNT(*) FROM ledger_transactions WHERE referenceId = ? AND type = 'order_refund'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _result: Int
        // An aggregate query without GROUP BY always yields exactly one row, so this branch is the
        // one that runs. Column 0 holds the count.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // Reached only if step() returns false, in which case the count defaults to 0.
          _result = 0
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one user's deposit requests, newest first. Each row restores its three nullable fields
   * through separate isNull checks.
   */
  public override fun observeUserDeposits(userId: String): Flow<List<DepositRequestEntity>> {
    val _sql: String = "SELECT * FROM deposit_requests WHERE userId = ? ORDER BY createdAtEpochMs DESC"
    return createFlow(__db, false, arrayOf("deposit_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
        val _columnIndexOfPaymentReference: Int = getColumnIndexOrThrow(_stmt, "paymentReference")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfReceiptUri: Int = getColumnIndexOrThrow(_stmt, "receiptUri")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfAdminNote: Int = getColumnIndexOrThrow(_stmt, "adminNote")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfReviewedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "reviewedAtEpochMs")
        val _result: MutableList<DepositRequestEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DepositRequestEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpAmountMinor: Long
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          val _tmpPaymentReference: String
          _tmpPaymentReference = _stmt.getText(_columnIndexOfPaymentReference)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpReceiptUri: String?
          if (_stmt.isNull(_columnIndexOfReceiptUri)) {
            _tmpReceiptUri = null
          } else {
            _tmpReceiptUri = _stmt.getText(_columnIndexOfReceiptUri)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpAdminNote: String?
          if (_stmt.isNull(_columnIndexOfAdminNote)) {
            _tmpAdminNote = null
          } else {
            _tmpAdminNote = _stmt.getText(_columnIndexOfAdminNote)
          }
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          // A NULL review time is read back as null. For example, a pending request keeps
          // reviewedAtEpochMs = null until updateDepositStatus sets it.
          val _tmpReviewedAtEpochMs: Long?
          if (_stmt.isNull(_columnIndexOfReviewedAtEpochMs)) {
            _tmpReviewedAtEpochMs = null
          } else {
            _tmpReviewedAtEpochMs = _stmt.getLong(_columnIndexOfReviewedAtEpochMs)
          }
          _item = DepositRequestEntity(_tmpId,_tmpUserId,_tmpUserName,_tmpCurrency,_tmpAmountMinor,_tmpPaymentReference,_tmpNotes,_tmpReceiptUri,_tmpStatus,_tmpAdminNote,_tmpCreatedAtEpochMs,_tmpReviewedAtEpochMs)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every deposit request across all users, newest first.
   */
  public override fun observeAllDeposits(): Flow<List<DepositRequestEntity>> {
    val _sql: String = "SELECT * FROM deposit_requests ORDER BY createdAtEpochMs DESC"
    return createFlow(__db, false, arrayOf("deposit_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
        val _columnIndexOfPaymentReference: Int = getColumnIndexOrThrow(_stmt, "paymentReference")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfReceiptUri: Int = getColumnIndexOrThrow(_stmt, "receiptUri")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfAdminNote: Int = getColumnIndexOrThrow(_stmt, "adminNote")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfReviewedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "reviewedAtEpochMs")
        val _result: MutableList<DepositRequestEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DepositRequestEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpAmountMinor: Long
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          val _tmpPaymentReference: String
          _tmpPaymentReference = _stmt.getText(_columnIndexOfPaymentReference)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpReceiptUri: String?
          if (_stmt.isNull(_columnIndexOfReceiptUri)) {
            _tmpReceiptUri = null
          } else {
            _tmpReceiptUri = _stmt.getText(_columnIndexOfReceiptUri)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpAdminNote: String?
          if (_stmt.isNull(_columnIndexOfAdminNote)) {
            _tmpAdminNote = null
          } else {
            _tmpAdminNote = _stmt.getText(_columnIndexOfAdminNote)
          }
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpReviewedAtEpochMs: Long?
          if (_stmt.isNull(_columnIndexOfReviewedAtEpochMs)) {
            _tmpReviewedAtEpochMs = null
          } else {
            _tmpReviewedAtEpochMs = _stmt.getLong(_columnIndexOfReviewedAtEpochMs)
          }
          _item = DepositRequestEntity(_tmpId,_tmpUserId,_tmpUserName,_tmpCurrency,_tmpAmountMinor,_tmpPaymentReference,_tmpNotes,_tmpReceiptUri,_tmpStatus,_tmpAdminNote,_tmpCreatedAtEpochMs,_tmpReviewedAtEpochMs)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one deposit request by id, or null.
   */
  public override suspend fun getDepositById(id: String): DepositRequestEntity? {
    val _sql: String = "SELECT * FROM deposit_requests WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
        val _columnIndexOfPaymentReference: Int = getColumnIndexOrThrow(_stmt, "paymentReference")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfReceiptUri: Int = getColumnIndexOrThrow(_stmt, "receiptUri")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfAdminNote: Int = getColumnIndexOrThrow(_stmt, "adminNote")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfReviewedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "reviewedAtEpochMs")
        val _result: DepositRequestEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpAmountMinor: Long
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          val _tmpPaymentReference: String
          _tmpPaymentReference = _stmt.getText(_columnIndexOfPaymentReference)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpReceiptUri: String?
          if (_stmt.isNull(_columnIndexOfReceiptUri)) {
            _tmpReceiptUri = null
          } else {
            _tmpReceiptUri = _stmt.getText(_columnIndexOfReceiptUri)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpAdminNote: String?
          if (_stmt.isNull(_columnIndexOfAdminNote)) {
            _tmpAdminNote = null
          } else {
            _tmpAdminNote = _stmt.getText(_columnIndexOfAdminNote)
          }
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpReviewedAtEpochMs: Long?
          if (_stmt.isNull(_columnIndexOfReviewedAtEpochMs)) {
            _tmpReviewedAtEpochMs = null
          } else {
            _tmpReviewedAtEpochMs = _stmt.getLong(_columnIndexOfReviewedAtEpochMs)
          }
          _result = DepositRequestEntity(_tmpId,_tmpUserId,_tmpUserName,_tmpCurrency,_tmpAmountMinor,_tmpPaymentReference,_tmpNotes,_tmpReceiptUri,_tmpStatus,_tmpAdminNote,_tmpCreatedAtEpochMs,_tmpReviewedAtEpochMs)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one user's notifications, newest first, read and unread together.
   */
  public override fun observeNotifications(userId: String): Flow<List<NotificationEntity>> {
    val _sql: String = "SELECT * FROM notifications WHERE userId = ? ORDER BY createdAtEpochMs DESC"
    return createFlow(__db, false, arrayOf("notifications")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: MutableList<NotificationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NotificationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          _item = NotificationEntity(_tmpId,_tmpUserId,_tmpTitle,_tmpBody,_tmpType,_tmpIsRead,_tmpCreatedAtEpochMs)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits all audit entries, newest first. The Flow re-queries whenever audit_logs is written.
   */
  public override fun observeAuditLogs(): Flow<List<AuditLogEntity>> {
    val _sql: String = "SELECT * FROM audit_logs ORDER BY createdAtEpochMs DESC"
    return createFlow(__db, false, arrayOf("audit_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfActorId: Int = getColumnIndexOrThrow(_stmt, "actorId")
        val _columnIndexOfActorName: Int = getColumnIndexOrThrow(_stmt, "actorName")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(_stmt, "targetType")
        val _columnIndexOfTargetId: Int = getColumnIndexOrThrow(_stmt, "targetId")
        val _columnIndexOfDetails: Int = getColumnIndexOrThrow(_stmt, "details")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: MutableList<AuditLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AuditLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpActorId: String
          _tmpActorId = _stmt.getText(_columnIndexOfActorId)
          val _tmpActorName: String
          _tmpActorName = _stmt.getText(_columnIndexOfActorName)
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          val _tmpTargetType: String
          _tmpTargetType = _stmt.getText(_columnIndexOfTargetType)
          val _tmpTargetId: String
          _tmpTargetId = _stmt.getText(_columnIndexOfTargetId)
          val _tmpDetails: String
          _tmpDetails = _stmt.getText(_columnIndexOfDetails)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          _item = AuditLogEntity(_tmpId,_tmpActorId,_tmpActorName,_tmpAction,_tmpTargetType,_tmpTargetId,_tmpDetails,_tmpCreatedAtEpochMs)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the settings row, or null while none has been saved.
   */
  public override fun observeSettings(): Flow<AppSettingsEntity?> {
    // The id is written into the SQL text, so only the row with id 1 is ever read. upsertSettings
    // must be given id 1 for its row to show up here.
    val _sql: String = "SELECT * FROM app_settings WHERE id = 1 LIMIT 1"
    return createFlow(__db, false, arrayOf("app_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSupportPhone: Int = getColumnIndexOrThrow(_stmt, "supportPhone")
        val _columnIndexOfSupportTelegram: Int = getColumnIndexOrThrow(_stmt, "supportTelegram")
        val _columnIndexOfSupportEmail: Int = getColumnIndexOrThrow(_stmt, "supportEmail")
        val _columnIndexOfPaymentInstructions: Int = getColumnIndexOrThrow(_stmt, "paymentInstructions")
        val _columnIndexOfTermsText: Int = getColumnIndexOrThrow(_stmt, "termsText")
        val _columnIndexOfPrivacyText: Int = getColumnIndexOrThrow(_stmt, "privacyText")
        val _columnIndexOfReceiptUploadEnabled: Int = getColumnIndexOrThrow(_stmt, "receiptUploadEnabled")
        val _columnIndexOfAppVersion: Int = getColumnIndexOrThrow(_stmt, "appVersion")
        val _result: AppSettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSupportPhone: String
          _tmpSupportPhone = _stmt.getText(_columnIndexOfSupportPhone)
          val _tmpSupportTelegram: String
          _tmpSupportTelegram = _stmt.getText(_columnIndexOfSupportTelegram)
          val _tmpSupportEmail: String
          _tmpSupportEmail = _stmt.getText(_columnIndexOfSupportEmail)
          val _tmpPaymentInstructions: String
          _tmpPaymentInstructions = _stmt.getText(_columnIndexOfPaymentInstructions)
          val _tmpTermsText: String
          _tmpTermsText = _stmt.getText(_columnIndexOfTermsText)
          val _tmpPrivacyText: String
          _tmpPrivacyText = _stmt.getText(_columnIndexOfPrivacyText)
          val _tmpReceiptUploadEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfReceiptUploadEnabled).toInt()
          _tmpReceiptUploadEnabled = _tmp != 0
          val _tmpAppVersion: String
          _tmpAppVersion = _stmt.getText(_columnIndexOfAppVersion)
          _result = AppSettingsEntity(_tmpId,_tmpSupportPhone,_tmpSupportTelegram,_tmpSupportEmail,_tmpPaymentInstructions,_tmpTermsText,_tmpPrivacyText,_tmpReceiptUploadEnabled,_tmpAppVersion)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the id-1 settings row. Returns null if it has never been written.
   */
  public override suspend fun getSettings(): AppSettingsEntity? {
    val _sql: String = "SELECT * FROM app_settings WHERE id = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSupportPhone: Int = getColumnIndexOrThrow(_stmt, "supportPhone")
        val _columnIndexOfSupportTelegram: Int = getColumnIndexOrThrow(_stmt, "supportTelegram")
        val _columnIndexOfSupportEmail: Int = getColumnIndexOrThrow(_stmt, "supportEmail")
        val _columnIndexOfPaymentInstructions: Int = getColumnIndexOrThrow(_stmt, "paymentInstructions")
        val _columnIndexOfTermsText: Int = getColumnIndexOrThrow(_stmt, "termsText")
        val _columnIndexOfPrivacyText: Int = getColumnIndexOrThrow(_stmt, "privacyText")
        val _columnIndexOfReceiptUploadEnabled: Int = getColumnIndexOrThrow(_stmt, "receiptUploadEnabled")
        val _columnIndexOfAppVersion: Int = getColumnIndexOrThrow(_stmt, "appVersion")
        val _result: AppSettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSupportPhone: String
          _tmpSupportPhone = _stmt.getText(_columnIndexOfSupportPhone)
          val _tmpSupportTelegram: String
          _tmpSupportTelegram = _stmt.getText(_columnIndexOfSupportTelegram)
          val _tmpSupportEmail: String
          _tmpSupportEmail = _stmt.getText(_columnIndexOfSupportEmail)
          val _tmpPaymentInstructions: String
          _tmpPaymentInstructions = _stmt.getText(_columnIndexOfPaymentInstructions)
          val _tmpTermsText: String
          _tmpTermsText = _stmt.getText(_columnIndexOfTermsText)
          val _tmpPrivacyText: String
          _tmpPrivacyText = _stmt.getText(_columnIndexOfPrivacyText)
          val _tmpReceiptUploadEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfReceiptUploadEnabled).toInt()
          _tmpReceiptUploadEnabled = _tmp != 0
          val _tmpAppVersion: String
          _tmpAppVersion = _stmt.getText(_columnIndexOfAppVersion)
          _result = AppSettingsEntity(_tmpId,_tmpSupportPhone,_tmpSupportTelegram,_tmpSupportEmail,_tmpPaymentInstructions,_tmpTermsText,_tmpPrivacyText,_tmpReceiptUploadEnabled,_tmpAppVersion)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the total number of users. The aggregate always yields one row, so the zero fallback
   * below is only a guard.
   */
  public override suspend fun countUsers(): Int {
    val _sql: String = "SELECT COUNT(*) FROM users"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one game by id, or null. Its three flags are restored with != 0.
   */
  public override suspend fun getGameById(gameId: String): GameServiceEntity? {
    val _sql: String = "SELECT * FROM games WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfImageKey: Int = getColumnIndexOrThrow(_stmt, "imageKey")
        val _columnIndexOfBadgeText: Int = getColumnIndexOrThrow(_stmt, "badgeText")
        val _columnIndexOfServiceType: Int = getColumnIndexOrThrow(_stmt, "serviceType")
        val _columnIndexOfRequiresPlayerId: Int = getColumnIndexOrThrow(_stmt, "requiresPlayerId")
        val _columnIndexOfIsPopular: Int = getColumnIndexOrThrow(_stmt, "isPopular")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: GameServiceEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSubtitle: String
          _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpImageKey: String
          _tmpImageKey = _stmt.getText(_columnIndexOfImageKey)
          val _tmpBadgeText: String
          _tmpBadgeText = _stmt.getText(_columnIndexOfBadgeText)
          val _tmpServiceType: String
          _tmpServiceType = _stmt.getText(_columnIndexOfServiceType)
          val _tmpRequiresPlayerId: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRequiresPlayerId).toInt()
          _tmpRequiresPlayerId = _tmp != 0
          val _tmpIsPopular: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPopular).toInt()
          _tmpIsPopular = _tmp_1 != 0
          val _tmpIsActive: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_2 != 0
          _result = GameServiceEntity(_tmpId,_tmpCategoryId,_tmpName,_tmpSubtitle,_tmpDescription,_tmpImageKey,_tmpBadgeText,_tmpServiceType,_tmpRequiresPlayerId,_tmpIsPopular,_tmpIsActive)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only fullName and phone, leaving every other user column as stored. The update runs in
   * a write transaction. An unknown userId matches no row and changes nothing, without an error.
   */
  public override suspend fun updateUserProfile(
    userId: String,
    fullName: String,
    phone: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET fullName = ?, phone = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, fullName)
      _argIndex = 2
      _stmt.bindText(_argIndex, phone)
      _argIndex = 3
      _stmt.bindText(_argIndex, userId)
      // A single step() runs the UPDATE. It returns no rows, so its result is not needed.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores the given value in passwordHash exactly as passed; no hashing happens in this method.
   * An unknown id updates nothing.
   */
  public override suspend fun updateUserPassword(userId: String, passwordHash: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET passwordHash = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, passwordHash)
      _argIndex = 2
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets the active flag without rewriting the rest of the user row.
   */
  public override suspend fun setUserActive(userId: String, isActive: Boolean): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET isActive = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Encoded as 1/0 to match how the adapter and readers treat isActive.
      val _tmp: Int = if (isActive) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Changes only the user's currency column. The user's wallet keeps its own currency column,
   * which updateWalletCurrency sets separately.
   */
  public override suspend fun updateUserCurrency(userId: String, currency: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET currency = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, currency)
      _argIndex = 2
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Overwrites the stored balance with the given absolute value; this method adds or subtracts
   * nothing. It matches by wallet id. For example, newBalanceMinor 1500 makes the balance 1500
   * whatever it was before.
   */
  public override suspend fun updateWalletBalance(
    walletId: String,
    newBalanceMinor: Long,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE wallets SET balanceMinor = ?, updatedAtEpochMs = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, newBalanceMinor)
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, walletId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Matches by userId, not wallet id, so every wallet row for that user gets the new currency and
   * timestamp. The stored balance is not converted.
   */
  public override suspend fun updateWalletCurrency(
    userId: String,
    currency: String,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE wallets SET currency = ?, updatedAtEpochMs = ? WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, currency)
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes one banner by id. A missing id deletes nothing and raises no error.
   */
  public override suspend fun deleteBanner(id: String): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM banners WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every product row in a write transaction. Called on its own, it commits right away, so
   * observers of products will see an empty list.
   */
  public override suspend fun clearCatalogProducts(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM products"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes all banners at once.
   */
  public override suspend fun clearCatalogBanners(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM banners"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes all games. Products that refer to a game id are not touched by this statement.
   */
  public override suspend fun clearCatalogGames(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM games"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes all providers. Products keep their providerId values as stored.
   */
  public override suspend fun clearCatalogProviders(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM providers"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes all categories. Games keep their categoryId values as stored.
   */
  public override suspend fun clearCatalogCategories(): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM categories"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets status, rejection reason and update time together in one statement. Reason and time
   * always change with the status, so passing a null reason clears any reason stored earlier.
   */
  public override suspend fun updateOrderStatus(
    orderId: String,
    status: String,
    rejectionReason: String?,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE orders SET status = ?, rejectionReason = ?, updatedAtEpochMs = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      // Null must be bound as SQL NULL here; bindText cannot take a null value.
      if (rejectionReason == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, rejectionReason)
      }
      _argIndex = 3
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 4
      _stmt.bindText(_argIndex, orderId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Records a review by setting status, adminNote and reviewedAtEpochMs in one statement. A null
   * adminNote clears any earlier note.
   */
  public override suspend fun updateDepositStatus(
    id: String,
    status: String,
    adminNote: String?,
    reviewedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE deposit_requests SET status = ?, adminNote = ?, reviewedAtEpochMs = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      // A null note is bound as SQL NULL, matching how the adapter stores a missing note.
      if (adminNote == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, adminNote)
      }
      _argIndex = 3
      // The review time is always a real value here, so after this update reviewedAtEpochMs is no
      // longer NULL for the row.
      _stmt.bindLong(_argIndex, reviewedAt)
      _argIndex = 4
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets one notification's flag to read. Calling it again on the same id leaves the row
   * unchanged.
   */
  public override suspend fun markNotificationRead(id: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "UPDATE notifications SET isRead = 1 WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Marks every notification of this user as read with one statement, whether or not it already
   * was. A user with no notifications is a no-op.
   */
  public override suspend fun markAllNotificationsRead(userId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE notifications SET isRead = 1 WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports the type converters this DAO needs from the database.
   */
  public companion object {
    /**
     * Every column maps to a plain SQLite integer or text value through the bind and get calls
     * above, so the list is always empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
