SELECT COUNT(*) FROM PCCLIENT
<#if bloqueio??> WHERE BLOQUEIO = :bloqueio</#if>
