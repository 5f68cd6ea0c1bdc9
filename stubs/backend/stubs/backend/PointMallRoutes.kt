package stubs.backend

import stubs.backend.StubBackend.Companion.ok
import java.util.WeakHashMap

/**
 * Stand-in backend: the points mall. The user's points are profile "questPoints" (what
 * MissionRoutes' AWARD quests pay into); each backend has its own product catalogue, whose stock
 * goes down as products are redeemed. A change of points is a record "pointBill".
 */
object PointMallRoutes : Routes {

    const val POINTS = "questPoints"

    private val catalogues = WeakHashMap<StubBackend, MutableList<MutableMap<String, Any?>>>()

    val categories = listOf(mapOf("id" to 1, "name" to "Gadgets"), mapOf("id" to 2, "name" to "Home"), mapOf("id" to 3, "name" to "Bonus"))

    private fun product(id: Int, cate: Int, name: String, points: Int, stock: Int, type: Int = 2, price: Double? = null, limited: Boolean = false) =
        mutableMapOf<String, Any?>(
            "id" to id, "cateId" to cate.toString(), "name" to name, "desc" to "$name from the points mall",
            "points" to points.toString(), "realPoints" to points.toString(), "price" to price, "stock" to stock, "type" to type,
            "isLimitSale" to if (limited) 1 else 0, "discount" to 0.0, "memberLimit" to 0, "purchasedQuantity" to 0,
            "imgList" to listOf(mapOf("path" to "/points_mall/product_$id.png", "sort" to 0)),
        )

    /** This backend's products (made on first use). */
    fun products(backend: StubBackend): MutableList<MutableMap<String, Any?>> = synchronized(catalogues) {
        catalogues.getOrPut(backend) {
            mutableListOf(
                product(1, 1, "Phone case", 500, 10),
                product(2, 1, "Headphones", 3000, 5),
                product(3, 2, "Coffee mug", 800, 20),
                product(4, 3, "Bonus 100", 1000, 99, type = 1, price = 100.0),
                product(5, 1, "Smart watch", 5000, 3, limited = true),
            )
        }
    }

    fun points(user: BackendState.User): Double = (user.profile[POINTS] as? Number)?.toDouble() ?: 0.0

    private fun index(backend: StubBackend, user: BackendState.User?) = ok(
        mapOf(
            "points" to user?.let { points(it) },
            "expiredPoints" to null,
            "pointRule" to mapOf("rechStatus" to 1, "rechPoint" to 1, "rechMoney" to 10, "validBetStatus" to 1, "validBetPoint" to 1, "validBet" to 100),
            "imgList" to emptyList<Any>(),
            "announcements" to listOf("New products every week"),
            "cateList" to categories,
            "productList" to products(backend),
        )
    )

    override fun install(backend: StubBackend) {
        backend.route("GET", "/api/front/product/index") { req -> index(backend, req.requireUser()) }
        backend.route("GET", "/api/front/product/guest/index") { req -> index(backend, req.user) }
        // Redeeming: enough points and stock, else the reply fails; the points drop, the stock goes down, an order
        // (records "redeem", status 0 pending review; a fund product is paid into the balance at once, status 1) and a bill are kept.
        backend.route("POST", "/api/front/product/redeem") { req ->
            val user = req.requireUser()
            val id = req.param("productId")?.toDoubleOrNull()?.toInt()
            val product = products(backend).firstOrNull { it["id"] == id } ?: StubBackend.fail(500, "No such product")
            val cost = (product["realPoints"] as String).toDouble()
            if ((product["stock"] as Int) <= 0) StubBackend.fail(500, "Sold out")
            if (points(user) < cost) StubBackend.fail(500, "Not enough points")
            val fund = product["type"] == 1
            if (!fund && listOf("customerName", "customerPhone", "customerAddress").any { req.param(it).isNullOrBlank() }) StubBackend.fail(500, "Receiver missing")
            val now = System.currentTimeMillis()
            user.profile[POINTS] = points(user) - cost
            product["stock"] = (product["stock"] as Int) - 1
            if (fund) user.balance += (product["price"] as Double)
            user.records("redeem") += mutableMapOf(
                "id" to user.records("redeem").size + 1, "orderNo" to "PM$now", "productId" to id, "productName" to product["name"],
                "type" to product["type"], "totalPoints" to cost, "price" to product["price"], "status" to if (fund) 1 else 0, "addTime" to now,
                "customerName" to req.param("customerName"), "customerPhone" to req.param("customerPhone"), "customerAddress" to req.param("customerAddress"),
            )
            user.records("pointBill") += mutableMapOf<String, Any?>("id" to "B$now", "billName" to product["name"], "points" to -cost, "type" to 1, "createTime" to now)
            ok(null)
        }
        // The user's redemptions (records "redeem"), newest first, all or one status, page by page.
        backend.route("GET", "/api/front/product/redeemList") { req ->
            val status = req.param("status")?.toIntOrNull()
            val orders = req.requireUser().records("redeem").filter { status == null || it["status"] == status }.sortedByDescending { it["addTime"] as? Long ?: 0L }
            val page = req.param("page")?.toIntOrNull() ?: 1
            val size = req.param("pageSize")?.toIntOrNull() ?: 20
            StubBackend.rows(orders.drop((page - 1) * size).take(size), orders.size)
        }
        // The user's points bills (records "pointBill": billName, points signed, type 0 income / 1 expenses, createTime), newest first.
        backend.route("GET", "/api/front/point/pointBill") { req ->
            val type = req.param("type")?.toIntOrNull()
            val bills = req.requireUser().records("pointBill").filter { type == null || it["type"] == type }.sortedByDescending { it["createTime"] as? Long ?: 0L }
            val page = req.param("page")?.toIntOrNull() ?: 1
            val size = req.param("pageSize")?.toIntOrNull() ?: 20
            StubBackend.rows(bills.drop((page - 1) * size).take(size), bills.size)
        }
    }
}
