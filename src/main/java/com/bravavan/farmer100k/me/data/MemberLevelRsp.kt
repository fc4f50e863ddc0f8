package com.bravavan.farmer100k.me.data

/**
 * 等级列表数据实体
 */
data class MemberLevelRsp(
    var award_gold_point: String? = "", // 奖励金豆
    var created_at: String? = "",
    var id: String? = "",
    var level: String? = "", // 等级数字 1普通用户
    var level_discount: String? = "", // 折扣
    var level_name: String? = "", // 等级名称
    var level_privileges: String? = "", // 当前等级权限
    var max_point: Int = 0, // 成长值上限
    var min_point: Int = 0, // 成长值下限
    var next_level_privileges: String? = "", // 下一等级权限
    var rebate_condition: Int = 0, // 获取购物返利 1可以 0不可以
    var updated_at: String? = "",
)
